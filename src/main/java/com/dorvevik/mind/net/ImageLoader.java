/*
 * Loads remote images into ImageViews through one shared Picasso instance, and serves as that
 * instance's memory cache, a byte-sized LRU of bitmaps. Each static display helper returns early
 * when there is no view. An empty path shows the error drawable, except in the no-placeholder
 * variant, which leaves the view alone. Otherwise the helper appends an "imageView2" resize query
 * to the URL, sized from the view's measured size, the screen width or a fixed 300, and hands it
 * to Picasso. The singleton is built when the class is first initialised, so MindApplication must
 * already exist by then.
 */
package com.dorvevik.mind.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.util.AppUtils;

public final class ImageLoader implements Cache {
  /**
   * Created eagerly during class initialisation, so the constructor's calls into MindApplication
   * run at the first use of any ImageLoader member.
   */
  private static ImageLoader instance = new ImageLoader();
  private Picasso picasso;
  /**
   * Sized in bytes, not entries: sizeOf and computeCacheSize both count bytes.
   */
  private LruCache<String, Bitmap> memoryCache;

  private ImageLoader() {
    memoryCache = new LruCache<String, Bitmap>(computeCacheSize()) {
      // Counts a bitmap's pixel memory, for example 100×100 ARGB_8888 gives 100 rows × 400 row
      // bytes = 40000.
      @Override
      protected int sizeOf(String key, Bitmap value) {
        return value.getHeight() * value.getRowBytes();
      }

      @Override
      protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
      }
    };

    // Passing this as the memory cache routes Picasso's cache lookups and stores through get and
    // set below. The application context keeps Picasso from holding a shorter-lived context.
    picasso = new Picasso.Builder(MindApplication.getInstance().getApplicationContext())
        .memoryCache(this).indicatorsEnabled(false).build();
  }

  public static ImageLoader getInstance() {
    if (instance == null) {
      instance = new ImageLoader();
    }
    return instance;
  }

  public static void display(Context context, ImageView imageView, String path) {
    displayWithPlaceholders(context, imageView, path, R.drawable.ic_default_bg, R.drawable.ic_default_bg);
  }

  public static void displayWithPlaceholders(Context context, ImageView imageView, String path, int placeholderRes, int errorRes) {
    if (imageView == null || context == null)
      return;
    if (TextUtils.isEmpty(path)) {
      imageView.setImageResource(errorRes);
    } else {
      // Width and height are 0 until the view has been laid out; in that case the original URL is
      // loaded unchanged.
      float viewWidth = imageView.getWidth();
      float viewHeight = imageView.getHeight();
      // Skipping paths that already contain "imageView2/" avoids appending a second resize query.
      // A 300×150 view gives "?imageView2/0/w/300/h/150"; a 200×200 view takes the square branch.
      if (0 != viewWidth && 0 != viewHeight && !path.contains("imageView2/")) {
        if (viewWidth == viewHeight) {
          // 居中裁剪 中心点, 长宽的较小值
          path = String.format("%s?imageView2/1/w/%d/h/%d", path, (int) viewWidth, (int) viewWidth);
        } else {
          path = String.format("%s?imageView2/0/w/%d/h/%d", path, (int) viewWidth, (int) viewHeight);
        }
      }
      // Tagging with the context lets Picasso pause, resume or cancel every request made from that
      // context as a group.
      getPicasso().load(path).placeholder(placeholderRes).error(errorRes).tag(context).into(imageView);
    }
  }

  public static void displayScaled(String path, ImageView imageView) {
    displayScaledWithPlaceholders(path, imageView, R.drawable.ic_default_bg, R.drawable.ic_default_bg);
  }

  public static void displayScaledWithPlaceholders(String path, ImageView imageView, int placeholderRes, int errorRes) {
    if (imageView == null)
      return;
    Context context = MindApplication.getInstance().getApplicationContext();
    int defaultWidth = 0;
    if (context != null) {
      // For a screen 1080 px wide this is (int)(1080 × 3 × 0.75) = 2430.
      defaultWidth = (int) (AppUtils.getScreenWidth(context) * 3 * 0.75);
    }
    if (0 == defaultWidth) {
      // Fallback width used when there is no context or the screen width computes to 0.
      defaultWidth = 1215;
    }
    if (TextUtils.isEmpty(path)) {
      imageView.setImageResource(errorRes);
    } else {
      // Only the width is bounded here, so the height follows the image's aspect ratio.
      path = path + "?imageView2/2/w/" + defaultWidth;
      getPicasso().load(path).placeholder(placeholderRes).error(errorRes).into(imageView);
    }
  }

  /** A Picasso request for the path; an empty path shows the request's placeholder or error image. */
  public RequestCreator load(String path) {
    return picasso.load(TextUtils.isEmpty(path) ? null : path);
  }

  public static Picasso getPicasso() {
    return getInstance().picasso;
  }

  public static void displayFit(String path, ImageView imageView) {
    displayFitWithPlaceholders(path, imageView, R.drawable.ic_default_bg, R.drawable.ic_default_bg);
  }

  public static void displayFitWithPlaceholders(String path, ImageView imageView, int placeholderRes, int errorRes) {
    if (imageView == null)
      return;
    Context context = MindApplication.getInstance().getApplicationContext();
    int defaultWidth = 0;
    if (context != null) {
      // Half of displayScaled's factor: for 1080 px, (int)(1080 × 3 × 0.5 × 0.75) = 1215.
      defaultWidth = (int) (AppUtils.getScreenWidth(context) * 3 * 0.5 * 0.75);
    }
    if (0 == defaultWidth) {
      defaultWidth = 607;
    }
    if (TextUtils.isEmpty(path)) {
      imageView.setImageResource(errorRes);
    } else {
      // Requests a square bounding box; fit() then waits for the view to be measured and resizes
      // the result to its bounds.
      path = path + "?imageView2/2/w/" + defaultWidth + "/h/" + defaultWidth;
      getPicasso().load(path).placeholder(placeholderRes).error(errorRes).fit().into(imageView);
    }
  }

  /**
   * Empties the memory cache that Picasso itself uses, so every bitmap must be fetched again.
   */
  public static void clearCache() {
    getInstance().clear();
  }

  public static void displayScaledNoPlaceholder(String path, ImageView imageView) {
    if (imageView == null)
      return;
    Context context = MindApplication.getInstance().getApplicationContext();
    int defaultWidth = 0;
    if (context != null) {
      defaultWidth = (int) (AppUtils.getScreenWidth(context) * 3 * 0.75);
    }
    if (0 == defaultWidth) {
      defaultWidth = 1215;
    }
    // An empty path leaves the view's current image in place, with no placeholder and no error
    // drawable.
    if (!TextUtils.isEmpty(path)) {
      path = path + "?imageView2/2/w/" + defaultWidth;
      getPicasso().load(path).into(imageView);
    }
  }

  public static void displayThumbnail(String path, ImageView imageView, int placeholderRes, int errorRes) {
    if (imageView == null)
      return;
    if (TextUtils.isEmpty(path)) {
      imageView.setImageResource(errorRes);
    } else {
      // Fixed 300×300 box, independent of screen or view size.
      path = path + "?imageView2/2/w/300/h/300";
      getPicasso().load(path).placeholder(placeholderRes).error(errorRes).into(imageView);
    }
  }

  /**
   * Returns a byte budget of one seventh of the app's memory class in MiB. For example, a memory
   * class of 64 gives 67108864 / 7 = 9586980 bytes.
   */
  private int computeCacheSize() {
    Context context = MindApplication.getInstance().getApplicationContext();
    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    boolean largeHeap =
        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    int memoryClass = am.getMemoryClass();
    // The large memory class is used only when the manifest requests a large heap and the API
    // level provides getLargeMemoryClass.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && largeHeap) {
      memoryClass = am.getLargeMemoryClass();
    }
    // Target ~15% of the available heap.
    return 1024 * 1024 * memoryClass / 7;
  }

  /**
   * Returns null on a miss, which makes Picasso load the image.
   */
  @Override
  public Bitmap get(String key) {
    return memoryCache.get(key);
  }

  @Override
  public void set(String key, Bitmap bitmap) {
    memoryCache.put(key, bitmap);
  }

  @Override
  public void clearKeyUri(String keyPrefix) {

  }

  /**
   * Sum of sizeOf over the entries, in bytes.
   */
  @Override
  public int size() {
    return memoryCache.size();
  }

  @Override
  public int maxSize() {
    return memoryCache.maxSize();
  }

  /**
   * Removes every entry through the LRU.
   */
  @Override
  public void clear() {
    memoryCache.evictAll();
  }
}

/*
 * Builds a horizontal strip of ad images from a JSON node, scaling each image's size and margins
 * from values in the data by the screen width. setData reads the container's width and height and
 * calls setWH to compute scaleW and the strip's size. It then replaces all child views with one
 * AutoImageView per child entry through setImageWHLTRB, which also starts the image load. Taps
 * pass the entry's href, with its index appended, to a single strongly held listener.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.BitmapHelper;
import com.dorvevik.mind.widget.ClickEffic.AutoImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalDividedADLayout extends LinearLayout {
    private OnADLayoutClickListener listener;
    /**
     * Set by setWH and read by setImageWHLTRB; it stays 0 until a positive screen width has been
     * seen.
     */
    private float scaleW;

    public HorizontalDividedADLayout(Context context) {
        super(context);
        initVew();
    }

    public HorizontalDividedADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVew();
    }

    public HorizontalDividedADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVew();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalDividedADLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVew();
    }

    private void initVew() {
        // Children are laid out side by side on a white background.
        setOrientation(HORIZONTAL);
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(getResources().getColor(R.color.white));
        setBackgroundDrawable(cd);
    }


    /**
     * Resizes the bitmap on a background thread through AsyncTask, then sets it in onPostExecute,
     * which runs on the main thread where view calls are allowed.
     */
    private void scaleImage(final ImageView img, final Bitmap bitmap,final int mwidth)
    {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapHelper.getInstance().resizeBitmap(bitmap, mwidth);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                img.setImageBitmap(bitmap);
            }
        }.execute();
    }

    //根据开放尺寸与图片进行设置
    public void setData(JSONObject data) {
        // Null data leaves the current images in place, as does an attributes object without a
        // positive width and height.
        if (data == null) {
            return;
        }
        JSONObject attrs = data.optJSONObject("attributes");
        if (attrs != null) {
            int width = attrs.optInt("width");
            int height = attrs.optInt("height");
            if (width > 0 && height > 0) {
                // This must come before setImageWHLTRB so the children are scaled by the new
                // scaleW.
                setWH(width, height);
                // Clears the previous images so repeated setData calls do not stack duplicates.
                removeAllViews();
                JSONArray children = data.optJSONArray("children");
                if (children != null) {
                    for (int i = 0; i < children.length(); i++) {
                        final JSONObject child = children.optJSONObject(i);
                        if (child != null) {
                            AutoImageView img = new AutoImageView(getContext());
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            setImageWHLTRB(img, child);
                            // This is the index in the JSON array, not among the added views, so
                            // skipped null entries leave gaps: for children [a, null, b], b gets
                            // position 2.
                            final int postion = i;
                            img.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null){
                                        // 链接后附加位置参数
                                        String  href = child.optString("href");
                                        // The index is appended as-is: an href of a=1 at index 2
                                        // becomes a=1&postion=2.
                                        listener.onClick(href + "&postion="+postion);
                                    }
                                }
                            });

                            // Views are added in array order, so the strip reads left to right in
                            // the same order as the JSON children.
                            addView(img);
                        }
                    }
                }
            }

        }
    }

    public void setHeightWithScreenWidth(int height) {
        if (height > 0) {
            // Scales a height by screen width over 960 without touching margins or scaleW: on a
            // 1080 px screen a height of 200 becomes 225.
            int calHeight = (int) (AppUtils.getScreenWidth(getContext()) * 1.0 / 960 * height);
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.height = calHeight;
            this.setLayoutParams(lp);
        }
    }

    //根据图片属性信息对图片进行设置
    public void setImageWHLTRB(ImageView mImg, JSONObject itemObj) {
        int width = itemObj.optInt("width");
        int height = itemObj.optInt("height");
        int al = itemObj.optInt("left");
        int at = itemObj.optInt("top");
        int ar = itemObj.optInt("right");
        int ab = itemObj.optInt("bottom");
        // Missing size keys read as 0 and give zero-sized images. The image load starts right
        // after the params are set.
        int imgwidth = (int) (width * scaleW);
        int imgheight = (int) (height * scaleW);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgwidth, imgheight);
        lp.leftMargin = (int) (al * scaleW);
        lp.topMargin = (int) (at * scaleW);
        lp.rightMargin = (int) (ar * scaleW);
        lp.bottomMargin = (int) (ab * scaleW);
        mImg.setLayoutParams(lp);

        ImageLoader.displayScaled(itemObj.optString("src"), mImg);

    }

    public void setOnADLayoutClickListener(OnADLayoutClickListener listener) {
        // Held strongly and read at tap time, so it can be set before or after setData.
        this.listener = listener;
    }
//使用数据尺寸对实际尺寸与图片进行调整
    public void setWH(int width, int height) {
        int wind_WIDTH = AppUtils.getScreenWidth(getContext());
        if (wind_WIDTH > 0) {
            ViewGroup.LayoutParams linearLayout = null;
            MarginLayoutParams relativeLayout = null;
            // Same rule as in setWH above: a width of 960 spans the screen. Any other width is
            // centred with margins of (960 - width) * scaleW split evenly, so 900 on a 1080 px
            // screen gives 33 px per side.
            if (width == 960) {
                linearLayout = this.getLayoutParams();
                scaleW = wind_WIDTH * 1.0f / width;
            } else {
                relativeLayout = (MarginLayoutParams) this.getLayoutParams();
                scaleW = wind_WIDTH * 1.0f / 960;
                int marginWide = (int) (scaleW * (960 - width));
                relativeLayout.leftMargin = marginWide / 2;
                relativeLayout.rightMargin = marginWide / 2;
            }
            // The height is scaled by the same factor and truncated to whole pixels.
            int calHeight = (int) (scaleW * height);
            if (linearLayout != null) {
                linearLayout.height = calHeight;
                this.setLayoutParams(linearLayout);
            } else {
                relativeLayout.height = calHeight;
                this.setLayoutParams(relativeLayout);
            }
        }
    }

    /**
     * Receives the href with the position parameter appended.
     */
    public interface OnADLayoutClickListener {
        void onClick(String href);
    }
}

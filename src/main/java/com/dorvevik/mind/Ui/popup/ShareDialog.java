/*
 * Presents a bottom share sheet as a PopupWindow and sends the current Share to WeChat chat or
 * Moments, QQ, or Qzone. Clicks arrive in onClick, which checks that the client is installed and
 * records the destination in scene or shareTarget. It then either builds the request at once or
 * loads an image through Picasso into wechatTarget or qqTarget, whose callbacks finish the send.
 * For screenshots, shareScrollView renders a ScrollView to a bitmap, and shareBitmap shrinks it on
 * a worker thread before posting message 2 to wxHandler, which sends it as a WeChat image. Showing
 * and dismissing run staggered per-row animations, and the animating flag blocks clicks and
 * repeated dismisses while they play.
 */
package com.dorvevik.mind.Ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.BitmapHelper;
import com.dorvevik.mind.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareDialog extends PopupWindow implements View.OnClickListener {

	/**
	 * qqTarget writes the PNG it shares into this folder under the external storage root; it is
	 * created with mkdir when missing, which makes only the last path segment.
	 */
	private static String imageDir = Environment.getExternalStorageDirectory()
			+ "/Mind_android/";
	
	private View popupView;
	private RelativeLayout mainLayout;
	private LinearLayout contentLayout;
	private LinearLayout wechatLayout;
	private LinearLayout wechatMomentsLayout;
	private LinearLayout qqLayout;
	private LinearLayout qzoneLayout;
	private LinearLayout wechatPhotoLayout;
	private LinearLayout wechatPhotoMomentsLayout;

	/**
	 * onClick calls this from both photo rows with no fallback, so setPhotoListener must be called
	 * before a dialog built with a nonzero layoutType is shown.
	 */
	private PhotoShareListener photoListener;
	
	/**
	 * Every row gets its own Animation instance, even though all in animations share one resource,
	 * because each instance carries a different start offset.
	 */
	private Animation inWechatAnim;
	private Animation inWechatMomentsAnim;
	private Animation inQqAnim;
	private Animation inQzoneAnim;
	private Animation inWechatPhotoAnim;
	private Animation inWechatPhotoMomentsAnim;
	private Animation outWechatAnim;
	private Animation outWechatMomentsAnim;
	private Animation outQqAnim;
	private Animation outQzoneAnim;
	private Animation outWechatPhotoAnim;
	private Animation outWechatPhotoMomentsAnim;
	/**
	 * While true, onClick and dismiss return without acting; it is set when the first animation of
	 * a show or hide starts and cleared when the last one ends.
	 */
	private boolean animating = false;

	private Activity activity;
	/**
	 * 0 sends to WXSceneSession and any other value to WXSceneTimeline; onClick sets it before the
	 * asynchronous image load, so the callback reads whatever value is current when it fires.
	 */
	private int scene = 0;
	private IWXAPI wxApi;
	private Tencent tencent;
	private IDatabaseManager databaseManager;
	private Share share;
	/**
	 * compressedImage and thumbnail are written on the worker thread in shareBitmap and read in
	 * wxHandler; sendEmptyMessage is called only after both are assigned.
	 */
	private Bitmap compressedImage;
	private Bitmap thumbnail;
	
	/**
	 * 0 routes the image saved by qqTarget to shareQqWithImage, and 1 routes it to
	 * shareQzoneWithImage.
	 */
	private int shareTarget = 0;
	
	/**
	 * The handler binds to the looper of the thread that constructs the dialog and reacts only to
	 * what == 2, the message shareBitmap posts once both bitmaps are ready.
	 */
	Handler wxHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 2) {
				WXImageObject imageObject = new WXImageObject(compressedImage);
				WXMediaMessage msg = new WXMediaMessage();
		        msg.mediaObject = imageObject;

		        
		        // Worked example: a 720x2000 capture is decoded by decodeSampled with inSampleSize
		        // 4 to about 180x500, and scaling by 0.2 gives 36x100 for the thumbnail bytes.
		        int scaledWidth = (int) (0.2f * thumbnail.getWidth());
		        int scaledHeight = (int) (0.2f * thumbnail.getHeight());
		        Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, scaledWidth, scaledHeight, true);
		        // The sampled thumbnail is recycled here, and the scaled copy is recycled inside
		        // bitmapToPngBytes because needRecycle is true, so neither can be reused later.
		        thumbnail.recycle();
				
		        msg.thumbData = bitmapToPngBytes(scaled, true);
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        // The "img" prefix plus the current millis gives each request its own transaction
		        // id.
		        req.transaction = appendTimestamp("img");
		        req.message = msg;
		        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		        wxApi.sendReq(req);
			}
	        return false;
		}
	});

	/**
	 * Reuses the WeChat API and tencent objects cached on MindApplication, creating and storing
	 * them on first use so later dialogs get the same instances; layout type 0 has no photo rows.
	 */
	public ShareDialog(Activity activity, IDatabaseManager databaseManager,
			Share share) {
		super(activity);
		MindApplication application = MindApplication.getInstance();
		this.activity = activity;
		wxApi = application.wxApi;
		tencent = application.tencent;
		this.databaseManager = databaseManager;
		this.share = share;

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
					"YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			application.wxApi = wxApi;
		}
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity
					.getApplicationContext());
			application.tencent = tencent;
		}

		initLayout(0);
		initViews();
		initAnimations();
	}
	
	/**
	 * A nonzero layoutType inflates the layout with the two extra photo rows; initLayout must run
	 * before initViews, which looks views up in the content view that initLayout sets.
	 */
	public ShareDialog(Activity activity, IDatabaseManager databaseManager,
			Share share, int layoutType) {
		super(activity);
		MindApplication application = MindApplication.getInstance();
		this.activity = activity;
		wxApi = application.wxApi;
		tencent = application.tencent;
		this.databaseManager = databaseManager;
		this.share = share;

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
					"YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			application.wxApi = wxApi;
		}
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity
					.getApplicationContext());
			application.tencent = tencent;
		}

		initLayout(layoutType);
		initViews();
		initAnimations();
	}

	/**
	 * Picks a power-free integer sample size from whichever side is longer; note the parameter
	 * order is height then width, and shareBitmap passes 480 and 320. For a square image neither
	 * branch applies, so be stays 1.
	 */
	private Bitmap decodeSampled(Bitmap image, float height, float width) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, os);

		if (os.toByteArray().length / 1024 > 1024) {// 图片大于1M时重新压缩
			os.reset();// 重置os即清空os
			image.compress(Bitmap.CompressFormat.JPEG, 100, os);
		}

		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 先只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = height;
		float ww = width;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: w=720, h=2000 takes the height branch, giving be = (int)(2000 / 480) = 4.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		is = new ByteArrayInputStream(os.toByteArray());
		bitmap = BitmapFactory.decodeStream(is, null, newOpts);
		return bitmap;
	}

	/**
	 * For layout type 0 the photo-row fields stay null, which is why the animation and dismiss
	 * code checks wechatPhotoLayout before touching them.
	 */
	private void initLayout(int layoutType) {
		if (layoutType != 0) {
			popupView = LayoutInflater.from(activity).inflate(
					R.layout.popup_share1, null);
			wechatPhotoLayout = (LinearLayout) popupView
					.findViewById(R.id.share_wechat_photo);
			wechatPhotoMomentsLayout = (LinearLayout) popupView
					.findViewById(R.id.share_wechat_photo_moments);
			wechatPhotoLayout.setOnClickListener(this);
			wechatPhotoMomentsLayout.setOnClickListener(this);
		} else{
			popupView = LayoutInflater.from(activity).inflate(
					R.layout.popup_share, null);
		}
		
		setContentView(popupView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));

		contentLayout = (LinearLayout) popupView
				.findViewById(R.id.share_content);

		// An ACTION_UP above the top of contentLayout counts as a tap on the empty area and calls
		// the animated dismiss. For example, with the top at 600, a release at y=300 dismisses and
		// one at y=700 does not; every event is consumed.
		popupView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = contentLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * PNG is lossless, so Android ignores the quality value of 70. The source is recycled only
	 * after compression, and only when needRecycle is true, so callers must not touch it
	 * afterwards in that case.
	 */
	public static byte[] bitmapToPngBytes(Bitmap src, boolean needRecycle) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 70, os);
		if (needRecycle) {
			src.recycle();
		}

		byte[] result = os.toByteArray();
		try {
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * These four rows exist in both layouts; the photo rows are looked up only in initLayout.
	 */
	private void initViews() {
		qqLayout = (LinearLayout) getContentView().findViewById(R.id.share_qq);
		qzoneLayout = (LinearLayout) getContentView().findViewById(
				R.id.share_qzone);
		wechatLayout = (LinearLayout) getContentView().findViewById(
				R.id.share_wechat);
		wechatMomentsLayout = (LinearLayout) getContentView().findViewById(
				R.id.share_wechat_moments);

		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		wechatMomentsLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);

		mainLayout = (RelativeLayout) this.getContentView().findViewById(
				R.id.share_main);
		mainLayout.setBackgroundResource(R.mipmap.bg_article_item);
	}

	/**
	 * Builds a webpage message. When the share type is "img", the media object is replaced so the
	 * bitmap itself is sent. The thumbnail is forced to 250x250 whatever the source aspect ratio.
	 */
	private void sendWxBitmap(Bitmap bitmap) {
		String title = share.getTitle();
		String description = share.getDesc();
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = share.getUrl();
		WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
		mediaMessage.title = title;
		if("img".equals(share.getType())){
			mediaMessage.mediaObject = new WXImageObject(bitmap);
		}
		mediaMessage.description = description;

		mediaMessage.setThumbImage(Bitmap.createScaledBitmap(bitmap, 250, 250,
				false));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * Called from qqTarget with the saved file path, or with null after a failure while saving, in
	 * which case imageLocalUrl is null. A blank title is replaced by a single space.
	 */
	private void shareQzoneWithImage(String imagePath) {
		String title = share.getTitle();
		String targetUrl = share.getUrl();
		String imageUrl = share.getImg();
		String desc = share.getDesc();
		if (TextUtils.isEmpty(targetUrl)) {
		}
		if (TextUtils.isEmpty(title)) {
			title = " ";
		}
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("targetUrl", imageUrl);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("summary", desc);
		bundle.putString("imageLocalUrl", imagePath);
		bundle.putString("appName", "心意点点");
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 6);
		tencent.shareToQzone(activity, bundle, qqListener);
	}

	/**
	 * Quality drops by 10 per pass while the JPEG stays at or above 30 * 1024 KB (30 MB). The last
	 * quality tried is 10, after which options reaches 0 and the loop ends.
	 */
	private Bitmap compressForShare(Bitmap image) {
		System.out.println("image w=" + image.getWidth() + "h="
				+ image.getHeight());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 >= 30 * 1024
				&& options > 0) { // 循环判断压缩后图片是否不小于30M,是则继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
			System.out.println("options=" + options + "/"
					+ baos.toByteArray().length / 1024);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap;

		// If even the lowest quality leaves the data at 30 MB or more, the decoded bitmap is
		// passed to compressRecursively, which shrinks its width instead.
		if (baos.toByteArray().length / 1024 < 30 * 1024) {
			bitmap = BitmapFactory.decodeStream(isBm, null, null);
		} else {
			bitmap = compressRecursively(BitmapFactory.decodeStream(isBm, null,
					null));
		}
		return bitmap;
	}

	/**
	 * In offsets run wechat 50, moments 100, qq 150, photo 200, photo moments 250 and qzone 300
	 * ms; out offsets run in reverse, so qzone leaves first and wechat last.
	 */
	private void initAnimations() {
		inWechatAnim = AnimationUtils.loadAnimation(activity,
				R.anim.in_bottomtop);
		inWechatMomentsAnim = AnimationUtils.loadAnimation(activity,
				R.anim.in_bottomtop);
		inQqAnim = AnimationUtils.loadAnimation(activity, R.anim.in_bottomtop);
		inQzoneAnim = AnimationUtils
				.loadAnimation(activity, R.anim.in_bottomtop);
		inWechatPhotoAnim = AnimationUtils.loadAnimation(activity,
				R.anim.in_bottomtop);
		inWechatPhotoMomentsAnim = AnimationUtils.loadAnimation(activity,
				R.anim.in_bottomtop);

		inWechatAnim.setStartOffset(50);
		inWechatMomentsAnim.setStartOffset(100);
		inQqAnim.setStartOffset(150);
		inWechatPhotoAnim.setStartOffset(200);
		inWechatPhotoMomentsAnim.setStartOffset(250);
		inQzoneAnim.setStartOffset(300);

		outWechatAnim = AnimationUtils.loadAnimation(activity,
				R.anim.out_topbottom);
		outWechatMomentsAnim = AnimationUtils.loadAnimation(activity,
				R.anim.out_topbottom);
		outQqAnim = AnimationUtils.loadAnimation(activity, R.anim.out_topbottom);
		outQzoneAnim = AnimationUtils.loadAnimation(activity,
				R.anim.out_topbottom);
		outWechatPhotoAnim = AnimationUtils.loadAnimation(activity,
				R.anim.out_topbottom);
		outWechatPhotoMomentsAnim = AnimationUtils.loadAnimation(activity,
				R.anim.out_topbottom);

		outWechatAnim.setStartOffset(300);
		outWechatMomentsAnim.setStartOffset(250);
		outQqAnim.setStartOffset(200);
		outWechatPhotoAnim.setStartOffset(150);
		outWechatPhotoMomentsAnim.setStartOffset(100);
		outQzoneAnim.setStartOffset(50);

		// inWechatAnim has the smallest offset, so it starts first; its start makes every row
		// visible and clickable again after a previous hide and raises animating.
		inWechatAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
				wechatLayout.setVisibility(View.VISIBLE);
				wechatMomentsLayout.setVisibility(View.VISIBLE);
				qqLayout.setVisibility(View.VISIBLE);
				qzoneLayout.setVisibility(View.VISIBLE);
				if(wechatPhotoLayout!=null){
					wechatPhotoLayout.setVisibility(View.VISIBLE);
					wechatPhotoMomentsLayout.setVisibility(View.VISIBLE);
					wechatPhotoLayout.setEnabled(true);
					wechatPhotoMomentsLayout.setEnabled(true);
				}
				wechatLayout.setEnabled(true);
				wechatMomentsLayout.setEnabled(true);
				qqLayout.setEnabled(true);
				qzoneLayout.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// inQzoneAnim has the largest offset and uses the same resource, so its end marks the end
		// of the whole entrance and reopens clicks.
		inQzoneAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});

		// outWechatAnim has the largest out offset, so its end is the point where the window
		// really closes.
		outWechatAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting runs the close on a later main-thread pass rather than inside the
				// animation callback itself.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// This calls the superclass directly, because this.dismiss only animates.
						// activity is kept so shares that finish loading later can still use it.
						ShareDialog.super.dismiss();
						// The wechat row is reset here; the next show makes it visible again in
						// inWechatAnim's onAnimationStart.
						wechatLayout.clearAnimation();
						wechatLayout.setVisibility(View.INVISIBLE);
						wechatLayout.setEnabled(false);
						animating = false;
					}
				});
			}
		});

		// Each remaining out listener hides and disables its own row when its animation ends, so a
		// half-closed sheet cannot take clicks.
		outWechatMomentsAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wechatMomentsLayout.clearAnimation();
				wechatMomentsLayout.setVisibility(View.INVISIBLE);
				wechatMomentsLayout.setEnabled(false);
			}
		});

		outQqAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				qqLayout.clearAnimation();
				qqLayout.setVisibility(View.INVISIBLE);
				qqLayout.setEnabled(false);
			}
		});

		// outQzoneAnim has the smallest out offset, so its start is the first point in a hide
		// where animating is raised.
		outQzoneAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				qzoneLayout.clearAnimation();
				qzoneLayout.setVisibility(View.INVISIBLE);
				qzoneLayout.setEnabled(false);
			}
		});

		outWechatPhotoAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wechatPhotoLayout.clearAnimation();
				wechatPhotoLayout.setVisibility(View.INVISIBLE);
				wechatPhotoLayout.setEnabled(false);
			}
		});

		outWechatPhotoMomentsAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wechatPhotoMomentsLayout.clearAnimation();
				wechatPhotoMomentsLayout.setVisibility(View.INVISIBLE);
				wechatPhotoMomentsLayout.setEnabled(false);
			}
		});
	}

	/**
	 * An empty or null path sends nothing, so a failure inside qqTarget ends without any QQ
	 * request.
	 */
	private void shareQqWithImage(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			Logger.debug("zb", "qq分享的图片---->" + imagePath);
			Bundle bundle = new Bundle();
			bundle.putString("imageLocalUrl", imagePath);
			bundle.putString("appName", "心意点点");
			bundle.putInt("req_type", 5);
			bundle.putInt("cflag", 0);
			tencent.shareToQQ(activity, bundle, qqListener);
		}
	}

	/**
	 * This counter is shared across every compressRecursively call on this dialog, so at most five
	 * downscaling levels happen over its lifetime; at 0 the method returns its input unchanged.
	 */
	private int retryCount = 5;

	/**
	 * Each level scales the width to 90 percent (for example 4000 → 3600 → 3240) and retries the
	 * quality loop, recursing when that is still not enough. The input is recycled only when
	 * scaleToWidth returned a different bitmap.
	 */
	private Bitmap compressRecursively(Bitmap image) {
		if (retryCount == 0)
			return image;

		retryCount--;
		Bitmap bitmap = BitmapHelper.getInstance().scaleToWidth(image,
				(int) (image.getWidth() * 0.9));
		System.out.println("bitmap w=" + bitmap.getWidth() + "h="
				+ bitmap.getHeight());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// If the scaled image already fits at quality 100, it is returned without the quality
		// loop.
		if (baos.toByteArray().length / 1024 < 30 * 1024) {
			if (image != bitmap) {
				image.recycle();
			}
			return bitmap;
		}
		while (baos.toByteArray().length / 1024 >= 30 * 1024
				&& options > 0) { // 循环判断压缩后图片是否不小于30M,是则继续压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap result;
		if (baos.toByteArray().length / 1024 < 30 * 1024) {
			result = BitmapFactory.decodeStream(isBm, null, null);
		} else {
			result = compressRecursively(BitmapFactory.decodeStream(isBm, null,
					null));
		}
		// Recycling happens after the recursive call; the result is always a newly decoded bitmap,
		// so it stays valid.
		if (image != bitmap) {
			image.recycle();
		}

		return result;
	}

	/**
	 * A null text yields only the millis, and "img" yields "img" followed by the millis.
	 */
	private static String appendTimestamp(String text) {
		if (text == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return text + System.currentTimeMillis();
	}

	/**
	 * When the share has no image URL, it uses the getSex() value from the settings info if that
	 * is non-null, and otherwise a fixed default URL. getSettingInfo is assumed to return an
	 * object.
	 */
	private void shareQqWebpage() {

		String title = share.getTitle();
		String url = share.getUrl();
		String imageUrl = share.getImg();
		if (TextUtils.isEmpty(imageUrl)) {
			DBLinkManWithRemark linkManWithRemark = databaseManager
					.getSettingInfo();
			if (linkManWithRemark.getSex() != null) {
				imageUrl = linkManWithRemark.getSex();
			} else {// 如果没有图片地址设置默认图片地址
				imageUrl = "http://images.example/share_logo.png";
			}
		}
		String desc = share.getDesc();
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", url);
		params.putString("summary", desc);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", "心意点点");
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);
		tencent.shareToQQ(activity, params, qqListener);
	}

	/**
	 * Picasso holds targets weakly, so this field keeps the target alive while the load runs. It
	 * saves the bitmap as a PNG named by the current millis, then calls the QQ or Qzone method
	 * chosen by shareTarget.
	 */
	private Target qqTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable arg0) {
		}

		@Override
		public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom arg1) {
			Logger.debug("zb", "加载分享到qq的图片完毕");

			File imageFile = null;
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null;

			try {
				File file = new File(imageDir);
				boolean isDirEnable = true;
				if (!file.exists()) {
					// If the folder cannot be created, isDirEnable is false and neither share
					// method is called.
					isDirEnable = file.mkdir();
				}
				if (isDirEnable) {
					long currentTime = System.currentTimeMillis();

					imageFile = new File(file.getAbsolutePath() + "/"
							+ currentTime + ".png");

					if (!imageFile.exists()) {
						imageFile.createNewFile();
					}

					fos = new FileOutputStream(imageFile);
					baos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.PNG, 100, baos);
					fos.write(baos.toByteArray());
					fos.flush();
					baos.flush();
					fos.close();
					baos.close();
					
					if(shareTarget == 0){
						shareQqWithImage(imageFile.getAbsolutePath());
					}else{
						shareQzoneWithImage(imageFile.getAbsolutePath());
					}
				}
			} catch (Exception e) {
				if(shareTarget == 0){
					shareQqWithImage(null);
				}else{
					shareQzoneWithImage(null);
				}
			}
		}

		// Because this is empty, a failed load shares nothing on QQ.
		@Override
		public void onBitmapFailed(Drawable arg0) {
		}
	};

	/**
	 * An empty image URL returns without starting a load, so no QQ share happens.
	 */
	private void loadImageForQq() {
		String iconUrl = share.getImg();
		if (!TextUtils.isEmpty(iconUrl)) {
			try {
				ImageLoader.getPicasso().load(iconUrl).error(R.mipmap.push)
						.into(qqTarget);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty target URL falls back to the image URL and a blank title becomes a space. A missing
	 * image takes the settings getSex() value when non-null, and the default URL otherwise.
	 */
	private void shareQzoneWebpage() {
		String title = share.getTitle();
		String imageUrl = share.getImg();
		String targetUrl = share.getUrl();
		String desc = share.getDesc();
		if (TextUtils.isEmpty(targetUrl)) {
			targetUrl = imageUrl;
		}

		if (TextUtils.isEmpty(title)) {
			title = " ";
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", targetUrl);
		if (TextUtils.isEmpty(imageUrl)) {// 如果没有图片地址设置默认图片地址
			imageUrl = "http://images.example/share_logo.png";

			DBLinkManWithRemark linkManWithRemark = databaseManager
					.getSettingInfo();
			if (linkManWithRemark.getSex() != null) {
				imageUrl = linkManWithRemark.getSex();
			}
		}
		// The imageUrl key holds a one-element list here, not the single string used for QQ.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		tencent.shareToQzone(activity, params, qqListener);
	}

	/**
	 * Both outcomes end in sendWxBitmap; a failed load sends the bundled push icon instead, so a
	 * WeChat share is always attempted.
	 */
	private Target wechatTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable arg0) {
		}

		@Override
		public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom arg1) {
			sendWxBitmap(image);
		}

		@Override
		public void onBitmapFailed(Drawable arg0) {
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
					R.mipmap.push);
			sendWxBitmap(icon);
		}
	};

	/**
	 * compressForShare and decodeSampled must both read the bitmap before it is recycled. The
	 * message goes out only after both results are stored in the fields read by wxHandler.
	 */
	public void shareBitmap(final Bitmap bitmap) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				compressedImage = compressForShare(bitmap);
				thumbnail = decodeSampled(bitmap, 480f, 320f);
				if(bitmap != null){
					bitmap.recycle();
				}
				wxHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	/**
	 * onClick calls onShare right after setting scene, so a shareBitmap or shareScrollView call
	 * made from it sends to the chosen WeChat scene.
	 */
	public static interface PhotoShareListener{
		void onShare();
	}
	
	/**
	 * This goes through the overridden showAtLocation, so the entrance animations run.
	 */
	public void showAtCenter(View parent){
         showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Summing the child heights captures the full scrolled content rather than just the visible
	 * part. For example, a 720-wide view with a 2400-high child gives a 720x2400 ARGB_8888 bitmap
	 * of about 6.9 MB. Before layout the heights are 0, and createBitmap rejects a zero size.
	 */
	public void shareScrollView(ScrollView contentView) {
		int h = 0;
		for (int i = 0; i < contentView.getChildCount(); i++) {
			h += contentView.getChildAt(i).getHeight();
			// Giving each child the c12 background makes areas that would otherwise be transparent
			// render with that color in the capture.
			contentView.getChildAt(i).setBackgroundResource(R.color.c12);
		}

		Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		contentView.draw(new Canvas(bitmap));
		shareBitmap(bitmap);
	}
	
	/**
	 * This replaces the default toast listener for all three Tencent share calls made afterwards.
	 */
	public void setQqListener(IUiListener listener){
		qqListener = listener;
	}
	
	private IUiListener qqListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
			AppUtils.showToast("分享失败");
			Logger.debug("zb", "==========分享失败============") ;
		}

		@Override
		public void onComplete(Object arg0) {
			AppUtils.showToast("分享成功");
			Logger.debug("zb", "==========分享成功============") ;
		}

		@Override
		public void onCancel() {
			Logger.debug("zb", "==========分享取消============") ;
		}
	};
	
	public void setPhotoListener(PhotoShareListener listener){
		photoListener = listener;
	}
	
	/**
	 * Only starts the out animations. The real PopupWindow dismissal happens when outWechatAnim
	 * ends. Calls made while animating are ignored.
	 */
	@Override
	public void dismiss() {
		if(!animating){
			wechatLayout.startAnimation(outWechatAnim);
			wechatMomentsLayout.startAnimation(outWechatMomentsAnim);
			qqLayout.setAnimation(outQqAnim);
			qzoneLayout.startAnimation(outQzoneAnim);
			if(wechatPhotoLayout != null){
				wechatPhotoLayout.startAnimation(outWechatPhotoAnim);
				wechatPhotoMomentsLayout.startAnimation(outWechatPhotoMomentsAnim);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks during an animation are ignored, so a row cannot fire twice while the sheet is
		// opening or closing.
		if (v == null || animating)
			return;
		try {
			databaseManager.getSettingInfo();

			switch (v.getId()) {
			case R.id.share_wechat:
				// The installed check runs only when wxApi is non-null.
				if (wxApi != null && !wxApi.isWXAppInstalled()) {
					AppUtils.showToast("您还未安装微信客户端呢");
					return;
				}

				scene = 0;
				// An empty image falls back to a bundled resource URI, which Picasso loads like
				// any other URL.
				String iconUrl = !TextUtils.isEmpty(share.getImg()) ? share
						.getImg()
						: "android.resource://com.dorvevik.mind/mipmap/kefu_icon1";
				try {
					ImageLoader.getPicasso().load(iconUrl)
							.error(R.mipmap.push).into(wechatTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.share_wechat_moments:
				if (wxApi != null && !wxApi.isWXAppInstalled()) {
					AppUtils.showToast("您还未安装微信客户端呢");
					return;
				}
				scene = 1;
				String iconUrl1 = !TextUtils.isEmpty(share.getImg()) ? share
						.getImg()
						: "android.resource://com.dorvevik.mind/mipmap/kefu_icon1";
				try {
					ImageLoader.getPicasso().load(iconUrl1)
							.error(R.mipmap.push).into(wechatTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.share_qq:
				if (tencent == null || !AppUtils.isQqInstalled(activity)) {
					AppUtils.showToast("未安装QQ");
					return;
				}
				shareTarget = 0;
				String type = share.getType();
				// Only the "img" type goes through the save-to-file path; every other type is
				// shared as a webpage.
				if("img".equals(type)){
					loadImageForQq();
				}else{
					shareQqWebpage();
				}
				break;
			case R.id.share_qzone:
				if (tencent == null || !AppUtils.isQqInstalled(activity)) {
					AppUtils.showToast("未安装QQ");
					return;
				}
				shareTarget = 1;
				// Qzone always uses the webpage form, whatever the share type.
				shareQzoneWebpage();
				break;
			case R.id.share_wechat_photo:
				if (wxApi != null && !wxApi.isWXAppInstalled()) {
					AppUtils.showToast("您还未安装微信客户端呢");
					return;
				}
				scene = 0;
				// The photo rows only record the scene and hand off to the listener, which
				// produces the bitmap.
				photoListener.onShare();
				break;
			case R.id.share_wechat_photo_moments:
				if (wxApi != null && !wxApi.isWXAppInstalled()) {
					AppUtils.showToast("您还未安装微信客户端呢");
					return;
				}
				scene = 1;
				photoListener.onShare();
				break;
			}
		} catch (Exception e) {
		}
		// This runs after every case that does not return early, and also after any swallowed
		// exception. The share callbacks are asynchronous, so the sheet starts closing before they
		// fire; an early return for a missing client leaves the sheet open.
		dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Without a window token, for example when the parent is not yet attached, the call does
		// nothing and no animation starts.
		if (parent == null || parent.getWindowToken() == null)
			return;
		
		super.showAtLocation(parent, gravity, x, y);

		// The animations start after super.showAtLocation, once the rows belong to a shown window.
		wechatLayout.startAnimation(inWechatAnim);
		wechatMomentsLayout.startAnimation(inWechatMomentsAnim);
		qqLayout.startAnimation(inQqAnim);
		qzoneLayout.startAnimation(inQzoneAnim);
		if(wechatPhotoLayout != null){
			wechatPhotoLayout.startAnimation(inWechatPhotoAnim);
			wechatPhotoMomentsLayout.startAnimation(inWechatPhotoMomentsAnim);
		}
	}
}

package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.BannerInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * The advert that pops up over the home page: asks the server for the current advert and, when
 * there is one with a picture, shows the picture; a tap hands the advert to the listener.
 */
public class AdPopupDialog {

    /** Told when the advert was tapped or closed. */
    public interface Listener {
        void onAdClick(BannerInfo advert);

        void onClose();
    }

    private final Context context;
    private Listener listener;

    public AdPopupDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the advert and shows it once it arrived. */
    public void start() {
        ApiClient.getAdvert(new ApiCallback() {
            @Override
            public void success(Object obj) {
                if (obj instanceof List) {
                    for (Object o : (List<?>) obj) {
                        if (o instanceof BannerInfo && !TextUtils.isEmpty(((BannerInfo) o).getImageUrl())) {
                            show((BannerInfo) o);
                            return;
                        }
                    }
                }
            }
        });
    }

    void show(final BannerInfo advert) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClick(advert);
                }
            }
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage(advert.getImageUrl(), image);
        dialog.show();
    }
}

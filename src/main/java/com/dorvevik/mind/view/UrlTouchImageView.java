package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A zoomable picture loaded from a URL, with a spinner while it loads and, when given, a
 * watermark text in the lower right corner. The suffix (an image style) is added to the URL.
 */
public class UrlTouchImageView extends FrameLayout {

    private final TouchImageView imageView;
    private final ProgressBar progressBar;
    private final TextView watermarkView;

    public UrlTouchImageView(Context context) {
        this(context, null);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new TouchImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        watermarkView = new TextView(context);
        watermarkView.setTextColor(Color.argb(160, 255, 255, 255));
        watermarkView.setTextSize(12);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams wp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        wp.setMargins(margin, margin, margin, margin);
        addView(watermarkView, wp);
        watermarkView.setVisibility(View.GONE);
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    public void setUrl(String url, String suffix, String watermark) {
        if (!TextUtils.isEmpty(watermark)) {
            watermarkView.setText(watermark);
            watermarkView.setVisibility(View.VISIBLE);
        } else {
            watermarkView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        String fullUrl = TextUtils.isEmpty(suffix) ? url : url + suffix;
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(fullUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}

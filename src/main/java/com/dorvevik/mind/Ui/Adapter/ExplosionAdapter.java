/*
 * Supplies pager pages, each inflated from explosion_item, showing an entry's start time above its
 * image and reporting image taps to an optional listener. instantiateItem builds a page, adds it
 * to the container and returns the view itself as the page key. isViewFromObject matches that key
 * by identity, and destroyItem removes the same view again.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages built from a JSONArray of objects with "Start_time" and "Img" keys. Each adapter instance
 * keeps its own array, set when it is constructed.
 */
public class ExplosionAdapter extends PagerAdapter {
    JSONArray jsonArray;
    Activity activity;
    private OnClickListener onImageListener;
    private ArrayList<String> _imagePaths;

    public ExplosionAdapter(Activity a, JSONArray jsonArray) {
        activity = a;
        this.jsonArray = jsonArray;
    }

    public void setOnImageListener(OnClickListener l) {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (l != null) {
            this.onImageListener = l;
        }
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated unattached and is added to the container only after its fields are
        // filled.
        View viewLayout = inflater.inflate(R.layout.explosion_item, container, false);
        Tools.changeFont(container.getContext(), (ViewGroup) viewLayout);
        final TextView textView = (TextView) viewLayout.findViewById(R.id.textView63);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imageView19);
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            // getString throws if Start_time is missing, which skips the image and click setup but
            // still adds the page.
            textView.setText(jsonObject.getString("Start_time"));

            imgDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
            // optString yields an empty string when Img is absent, so a missing image key does not
            // abort the page.
            PicassoCache.displayViewsizePic(activity, imgDisplay, jsonObject.optString("Img"));
            imgDisplay.setPadding(0, 0, 0, 0);
            imgDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onImageListener != null) {

                        // The listener receives the container and this page's position; the third
                        // argument is a fresh Object carrying no data.
                        onImageListener.onClick(container, position, new Object());
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((RelativeLayout) object);

    }
}

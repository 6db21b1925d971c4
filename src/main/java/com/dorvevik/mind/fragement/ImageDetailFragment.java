/*
 * Shows one picture full screen from a URL, with its suffix and watermark text carried in the
 * fragment arguments: newInstance packs the three strings into a Bundle, onCreate reads them back,
 * and onCreateView hands them to a UrlTouchImageView. A tap on the picture finishes the hosting
 * activity, and the hidden, pause, resume and visible-hint callbacks each pass the change on to
 * VdsAgent after the framework call.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.view.UrlTouchImageView;

/**
 * 图片查看Fragment
 */
@Instrumented
public class ImageDetailFragment extends Fragment {
    private String url;
    private String suffix; // 图片后缀
    private String watermark; // 水印文字

    /**
     * The arguments Bundle is kept when the system recreates the fragment, so all three values go
     * through it; the keys must match those read in onCreate, including the upper-case
     * "WATERMARK".
     */
    public static ImageDetailFragment newInstance(String url, String suffix, String watermark) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("suffix", suffix);
        args.putString("WATERMARK", watermark);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back to null when the fragment was built without arguments, so setUrl
        // may receive nulls.
        url = getArguments() != null ? getArguments().getString("url") : null;
        suffix = getArguments() == null ? null : getArguments().getString("suffix");
        watermark = getArguments() == null ? null : getArguments().getString("WATERMARK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        UrlTouchImageView imageView = (UrlTouchImageView) v.findViewById(R.id.image);
        imageView.setUrl(url, suffix, watermark);
        // The listener holds the fragment and looks up its activity only when a click happens.
        imageView.getImageView().setOnClickListener(new ImageClickListener(this));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }

    /** A tap on the picture closes the gallery. */
    static class ImageClickListener implements View.OnClickListener {
        final ImageDetailFragment fragment;

        ImageClickListener(ImageDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // getActivity() is null once the fragment is detached, so a late tap does nothing
            // instead of throwing.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }
}

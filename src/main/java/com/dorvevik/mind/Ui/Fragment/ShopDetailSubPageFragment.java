/*
 * One page of a picture slider. newInstance stores the picture URL in the fragment's arguments,
 * and onCreateView loads that URL through PicassoCache into a new ImageView that fills the page
 * and is center-cropped. A tap on the page sends the "com.dorvevik.mind.broadcast.play_gallery"
 * broadcast, and the host decides how to react.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;

public class ShopDetailSubPageFragment extends Fragment {
    /**
     * The argument key for the picture URL this fragment shows.
     */
    private final static String PIC_URL = "screenslidepagefragment.picurl";

    /**
     * Factory method for this fragment class. Constructs a new fragment for the
     * given picture URL.
     */
    public static ShopDetailSubPageFragment newInstance(String picUrl, int i) {
        // The URL goes in the arguments Bundle rather than a field, so it survives when the system
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString(PIC_URL, picUrl);
        ShopDetailSubPageFragment fragment = new ShopDetailSubPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.fragment_screen_slide_page_rl);
        // The ImageView is created in code and added to the layout's LinearLayout instead of being
        // declared in the XML.
        final ImageView image = new ImageView(getActivity());
        Bundle bundle = getArguments();

        // Without arguments, no load starts, but the empty ImageView is still added.
        if (bundle != null) {
            String url = bundle.getString(PIC_URL);
            PicassoCache.displayViewsizePic(getActivity(), image, url);
        }
        LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(parms1);
        // CENTER_CROP fills the whole page and trims whichever edges overflow, instead of
        // letterboxing.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(image);
        // The listener sits on the root view, not the image, and each tap sends one broadcast.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.dorvevik.mind.broadcast.play_gallery");
                getActivity().sendBroadcast(intent);
            }
        });

        return rootView;
    }
}

package com.dorvevik.mind.Ui.Test;

import android.os.Bundle;
import android.widget.ImageView;

import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ImageLoader;

public class TestActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ImageView is built in code and becomes the whole content view, so no layout file is
        // involved.
        ImageView imageView = new ImageView(this);
        // The test picture comes from the API server that the app's one setting names.
        ImageLoader.displayFit(com.dorvevik.mind.ApiConfig.buildUrl("static/gallery/2.webp"), imageView);
        setContentView(imageView);
    }
}

package com.dorvevik.mind;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class MapViewActivity$WebAppInterface {
  final MapViewActivity activity;

  Context context;

  MapViewActivity$WebAppInterface(MapViewActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  /**
   * Called from page script. It returns storeId with result code -1, which is RESULT_OK, and
   * closes the activity.
   */
  @JavascriptInterface
  public void showStoreId(int id) {
    Intent intent = new Intent();
    intent.putExtra("storeId", id);
    activity.setResult(-1, intent);
    activity.finish();
  }
}

package com.dorvevik.mind;

import android.os.Bundle;

/**
 * Only shows its layout; this class holds no import logic.
 */
public class ImportFromWeixinActivity  extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_from_weixin);
	}

}

package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 退出activity
 * 
 */
public class QuitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// finish() is called before super.onCreate, so the activity closes without showing any
			// layout.
			finish();	
			super.onCreate(savedInstanceState);
	}

}

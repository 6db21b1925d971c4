/*
 * Base Activity without action bar setup that offers a short toast, one tracked loading dialog,
 * and analytics sessions tied to onResume and onPause. onUserLeaveHint sets the application's
 * logged-in flag to true and onResume sets it to false.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.mind.utils.DialogUtils;

public class BaseNoActionBarActivity extends Activity{
	
	
	private Dialog progressDialog;
	
	
	public void showToast(final String toastString) {
		// Uses the application context, so the toast holds no reference to this activity.
		Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), toastString, Toast.LENGTH_SHORT);
		VdsAgent.showToast(toast);
	}
	
	/**
	 * Any earlier loading dialog is dismissed first so only one is tracked.
	 */
	public void showLoadingDialog(String content){
		dismissLoadingDialog();
    	progressDialog = DialogUtils.createLoadingDialog(this, content);
		VdsAgent.showDialog(progressDialog);
    	
    }
    
	
	@Override
	protected void onStop() {
		super.onStop();
	}
    
   protected void dismissLoadingDialog(){
	   
	   
	   // If dismiss throws, the reference is kept and the next call tries again.
	   if (progressDialog != null)
	   {
			
		   try {
			   progressDialog.dismiss();		
			   progressDialog = null;
		} catch (Exception e) {
		}
	   }
   }
    
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		((MyApplication) getApplication()).setLoggedIn(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.startSession(getApplicationContext());
		MyApplication.getInstance().setLoggedIn(false);
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		Analytics.endSession(getApplicationContext());
		MobclickAgent.onPause(BaseNoActionBarActivity.this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
}

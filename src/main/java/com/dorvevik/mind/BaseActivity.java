/*
 * Base Activity with shared helpers: toasts, a tracked loading dialog, a full-screen custom
 * dialog, clipboard copy, JSON read from the launch URI and a network check. It enables the action
 * bar's up button when there is one, and finishes with the app's transition on up or back.
 * onResume and onPause open and close analytics sessions. onUserLeaveHint sets the application's
 * logged-in flag to true and onResume sets it back to false. progressDialog and dialog hold the
 * only state, and each show call replaces the earlier reference.
 */
package com.dorvevik.mind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;


import org.json.JSONObject;

public class BaseActivity extends Activity
{
	/**
	 * At most one loading dialog is tracked, because showLoadingDialog dismisses the old one
	 * before creating a new one.
	 */
	private Dialog progressDialog;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActionBar returns null when the window has no action bar, as with FEATURE_NO_TITLE.
		// The exception that follows is swallowed, so such subclasses still start.
		try {
			ActionBar actionBar = getActionBar();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		} catch (Exception e) {
		}
		
		// Reports app start to the push agent for each created activity.
		PushAgent.getInstance(this).onAppStart();
	}

    public void clip(String content) {
        // Above API 11 the text is set as a ClipData whose label and text are both the content;
        // otherwise setText is used.
        if(Build.VERSION.SDK_INT>11){      
             ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);      
             cmb.setPrimaryClip(ClipData.newPlainText( content,content));      
        }else{      
             ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);      
             cmb.setText(content);      
        }      
   }


	/**
	 * Returns the JSON object from the launch URI's intent query parameter, or null when there is
	 * no URI or the value does not parse.
	 */
	public JSONObject getIntentJson() {
		JSONObject json = null;
		Uri uri = getIntent().getData();
		if (uri != null) {
			String params = uri.getQueryParameter("intent");
			try {
				json = new JSONObject(params);

			} catch (Exception e) {

			}
		}
		return json;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Shown for Toast.LENGTH_LONG, and displayed through the analytics agent.
	 */
	public void showShortToast(String toastString){
		Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG);
		VdsAgent.showToast(toast);
	}
	
	public void showToast(String toastString, int duration) {
		Toast toast = Toast.makeText(getApplicationContext(), toastString, duration);
		VdsAgent.showToast(toast);
	}
	@Override
	public View findViewById(int id) {
        
            View view = super.findViewById(id);
            return view;
	        

	    }
	
    /** A short toast. */
    public void showToast(String toastString) {
        showToast(toastString, Toast.LENGTH_SHORT);
    }

    /** The loading dialog with the given text. */
    public void showProgressDialog(String content) {
        showLoadingDialog(content);
    }

    public void showProgressDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void hideProgressDialog() {
        dismissLoadingDialog();
    }

    /** Closes the dialog that showDialog opened, if it is showing. */
    public void removeDialog() {
        // Exceptions from dismiss are ignored, so closing after the window is gone does not throw.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void showLoadingDialog(String content){
    	
    	// Any error while creating or showing the dialog is swallowed.
    	try {
			dismissLoadingDialog();
			progressDialog = DialogUtils.createLoadingDialog(this, content);
			VdsAgent.showDialog(progressDialog);
		} catch (Exception e) {
		}
    	
    }
    
    public void showLoading(){
    	showLoadingDialog("");
    	
    }
    
    
   protected void dismissLoadingDialog(){
	   
	   
	   // The field is cleared only after dismiss returns normally; if dismiss throws, the
	   // reference stays.
	   if (progressDialog != null)
	   {
		   try {
			   progressDialog.dismiss();		
			   progressDialog = null;
		   } catch (Exception e) {
		   }
		}
   }
    
    Dialog dialog;
    /**
     * Shows a full-screen translucent dialog with the background dimmed by half, which a touch
     * outside closes. It is stored in dialog so removeDialog can close it, and a second call
     * replaces the reference without closing the first.
     */
    public void showDialog(View dialogView){
    	
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.x = 0;  
		params.y = 0;  
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(params);  
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
    	 dialog.setContentView(dialogView);
     	
		dialog.setCanceledOnTouchOutside(true);
		VdsAgent.showDialog(dialog);

    	
    }
    public boolean hasNetwork(){
    	
    	return ApiClient.isNetworkConnected(getApplicationContext());
    	
    }
    

	
	@Override
	protected void onUserLeaveHint() {
		
		// Sets the application flag when the user leaves, for example by pressing home; onResume
		// clears it again.
		super.onUserLeaveHint();
		((MyApplication) getApplication()).setLoggedIn(true);
	}
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// The analytics agent sees the selection before it is handled and the handled result
		// after.
		VdsAgent.onOptionsItemSelected(this,item);
		

		switch (item.getItemId()) {
		case android.R.id.home:

			// Up finishes with the same transition as back, and the item is still passed to super.
			finish();
	    	this.overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), 
	                AppUtils.getExitAnim(getApplicationContext()));
			break;

		default:
			break;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
		}
	

	

	public boolean isLoggedIn(){
		return PrefUtils.isLoggedIn(getApplicationContext());
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setLoggedIn(false);
		Analytics.startSession(getApplicationContext());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.endSession(getApplicationContext());
		MobclickAgent.onPause(BaseActivity.this);
		
	}


	
	@Override
	public void onBackPressed() {
		// Finishes and sets the transition before super.onBackPressed runs its default handling.
		finish();
		this.overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), 
                AppUtils.getExitAnim(getApplicationContext()));
		
		super.onBackPressed();
	}
	
	
	 /**
	  * Width of the default display in pixels.
	  */
	 public int getScreenWidth() {
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        return dm.widthPixels;
	    }
}

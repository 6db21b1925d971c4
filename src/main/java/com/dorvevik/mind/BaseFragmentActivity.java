/*
 * Base FragmentActivity that offers a long toast, one tracked loading dialog, a network check and
 * an up button that finishes the activity. Finishing here uses no custom transition. onResume and
 * onPause only open and close analytics sessions. onUserLeaveHint sets the application's logged-in
 * flag to true, but onResume here does not clear it. progressDialog is the only state;
 * showLoadingDialog replaces it after dismissing the earlier one.
 */
package com.dorvevik.mind;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.DialogUtils;

public class BaseFragmentActivity extends FragmentActivity
{
	
	private Dialog progressDialog;

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			ActionBar actionBar = getActionBar();
			// Makes the action bar icon transparent. A missing action bar is tolerated through the
			// empty catch.
			actionBar.setIcon(R.color.transparent_bg);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		} catch (Exception e) {
		}
		
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
	}

	
	
	/**
	 * Shown for Toast.LENGTH_LONG, through the analytics agent.
	 */
	public void showToast(final String toastString) {
		Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG);
		VdsAgent.showToast(toast);
	}
	@Override
	public View findViewById(int id) {
        
            View view = super.findViewById(id);
            return view;
	        

	    }
	
    /**
     * Errors from creating or showing the dialog are not caught here.
     */
    public void showLoadingDialog(String content){
    	dismissLoadingDialog();
    	progressDialog = DialogUtils.createLoadingDialog(this, content);
		VdsAgent.showDialog(progressDialog);
    	
    }
    

    
   protected void dismissLoadingDialog(){
	   
	   
	   // The field is cleared only after dismiss returns normally.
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

	public boolean hasNetwork(){
		return ApiClient.isNetworkConnected(getApplicationContext());
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this,item);
		

		switch (item.getItemId()) {
		case android.R.id.home:

			// Up finishes without a custom transition, and the item is still passed to super.
			finish();
			break;

		default:
			break;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
		}
	

	

	
	@Override
	protected void onRestart() {
		super.onRestart();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.startSession(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.endSession(getApplicationContext());
	}
}

/*
 * Base FragmentActivity that reports analytics events, optionally at most once per activity
 * instance, and opens a URI through an intent.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseMainActivity extends FragmentActivity{
	
	/**
	 * Event ids already sent by reportEventOnce. It lives only as long as this instance, so a new
	 * instance reports them again.
	 */
	ArrayList reportedEvents = new ArrayList(); 
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void reportEvent(String eventId) {
		MobclickAgent.onEvent(getApplicationContext(), eventId);
	}
	
	public void reportEventOnce(String eventId) {
		if(!reportedEvents.contains(eventId)) {
			reportEvent(eventId);
			reportedEvents.add(eventId);
		}
	}
	
	/**
	 * Starts an intent that carries only the parsed URI, letting the system pick a handler. Any
	 * failure, such as no matching activity, is ignored.
	 */
	public void openUrl(String url) {
		 try {
	            Intent localIntent = new Intent();
	            Uri uri = Uri.parse(url);
	            localIntent.setData(uri);
	            localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	            
	            this.startActivity(localIntent);
	           
	        }
	        catch (Exception e) {
	        }
	}
	
}

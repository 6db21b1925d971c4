/*
 * Loads contact avatars for phone numbers on one background thread and hands them to callers on
 * the main thread. displayHead stores a soft-referenced callback under the number and queues the
 * number. ReadThread takes numbers in order, tries PicassoCache, falls back to
 * Tools.getAvatarByNumber, caches any hit and posts the bitmap to the callback. The worker starts
 * in the constructor and runs until quitThread interrupts its blocking take.
 */
package com.dorvevik.mind.Ui.Gift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HeadReadUtil {
	/**
	 * Unbounded, so add never blocks the caller, and the same number may be queued many times.
	 */
	private BlockingQueue<String> blockingQuene = new LinkedBlockingQueue<String>();
	//key:phone , value:SoftReference is callback of OnHeadLoaded from adapter.
	private Map<String, SoftReference<OnHeadLoaded>> callbackMap = new ConcurrentHashMap<String, SoftReference<OnHeadLoaded>>();
	private ReadThread workThread;
	
	public HeadReadUtil(Context context) {
		workThread = new ReadThread(context);
		workThread.start();
	}
	
	/**
	 * A later call for the same number replaces the earlier callback, so only the latest caller is
	 * told. The soft reference lets the callback be collected; the load still runs, but nothing is
	 * delivered.
	 */
	public void displayHead(String phone, OnHeadLoaded onHeadLoaded) {
		SoftReference<OnHeadLoaded> softHead = new SoftReference<OnHeadLoaded>(onHeadLoaded);
		callbackMap.put(phone, softHead);
		blockingQuene.add(phone);
	}
	
	public void quitThread() {
		workThread.quit();
	}
	
	private final class ReadThread extends Thread {
		private volatile boolean mQuit = false;
		private Context context;

		public ReadThread(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1);
				while(true) {
					// Blocks until a number arrives; an interrupt here throws and ends the loop.
					String number = blockingQuene.take();
					if(!TextUtils.isEmpty(number) && Tools.isPhoneNumber(number) && context != null) {
						// Taken out before each attempt, so a duplicate queue entry for the same
						// number finds only a callback registered after this point.
						SoftReference<OnHeadLoaded> softHead = callbackMap.remove(number);
						// The same key string is used for lookup and store, so an avatar found
						// through contacts is served from the cache next time.
						Bitmap avatar = PicassoCache.getInstance().get("content://contact?phone=" + number);
						if(avatar == null && context != null) {
							avatar = Tools.getAvatarByNumber(context.getContentResolver(), number);
							if(avatar != null) {
								PicassoCache.getInstance().set("content://contact?phone=" + number, avatar);
							}
						}
						if (avatar != null) {
							if (softHead != null) {
								final OnHeadLoaded onHeadLoaded = softHead.get();
								final String phone = number;
								final Bitmap finalAvatar = avatar;
								if (onHeadLoaded != null) {
									// Callbacks run on the main thread, so they can touch views;
									// nothing is posted when no avatar is found.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											onHeadLoaded.onLoaded(finalAvatar, phone);
										}
									});
								}
							}
						}
					}
				}
			}catch(InterruptedException e){
				if(true==mQuit){
					
				}
			}
		}
		
		public void quit(){
			mQuit = true;
			interrupt();
		}
	}

	public interface OnHeadLoaded {
		public void onLoaded(Bitmap bitmap, String phone);
	}
}

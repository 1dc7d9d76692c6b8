/*
 * Static helpers for starting the Main activity, shared string keys, and clearing the JSON cache.
 * clearAppCache runs the clear on a new thread and reports success or failure by toast through a
 * Handler that runs on the thread that called it.
 */
package com.ixviren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.ixviren.app.Main;

import com.ixviren.util.cache.JsonCache;

public class UIhelp {
	
	/**
	 * 轻应用详情
	 * 
	 *@param context
	 * */
	 public static void showLifeDetail(Context context){  
		 Intent intent = new Intent(context, Main.class);
		 context.startActivity(intent);
	 }

	
	public static String PERSONSETTINGACTIVITY = "personSetting";
	public static String ACCOUNTSAFEACTIVITY = "AccountActivity";
	public static String DestryActivity = "destoryName";
	public static String DestryLoginActivity = "loginActivity";
	
	
	public final static String DetialCache = "progressDetial";
	
	//清除app缓存  
	public static void clearAppCache(final Activity activity) { 
		
		final JsonCache cache = JsonCache.get(activity);
		
		// The no-argument Handler binds to the calling thread's Looper, so clearAppCache must be
		// called from a Looper thread such as the UI thread; what is 1 for success and -1 for
		// failure.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AlertUtil.toastText("清除 缓冲成功");
				} else {
					AlertUtil.toastText("清除 缓冲失败");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					cache.clear();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
	
	
}

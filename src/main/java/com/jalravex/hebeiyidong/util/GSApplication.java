/*
 * Application subclass that acts as the process-wide hub for the app. onCreate starts the image
 * loader and crash handler, creates three storage directories, and stores itself in the static
 * instance. Other code then reaches it through getInstance. Activities register through
 * addActivity so that either exit overload can finish them all. Saved login fields are loaded from
 * shared preferences into the static loginvalue map, and the version code and image cache are
 * fetched lazily and kept for later calls.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.jalravex.hebeiyidong.img.ImageCache;
import com.jalravex.hebeiyidong.task.UILApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GSApplication extends Application {

	/**
	 * Set by getInstance when still null, and overwritten with the framework-created object at the
	 * end of onCreate.
	 */
	private static GSApplication instance = null;
	public static HashMap<String, Object> loginvalue = new HashMap<String, Object>();
    private static ImageCache cache = null;
	private List<Activity> mLists = new LinkedList<Activity>();
	/**
	 * Zero doubles as the "not yet looked up" marker for getVersionCode.
	 */
	private int vsersioncode = 0;
	
	public synchronized static GSApplication getInstance() {
		if (null == instance) {
			instance = new GSApplication();
		}
		return instance;
	}
	
	public void addActivity(Activity activity) {
		// Drops null and finishing entries before appending, so the list only keeps growing with
		// live activities. Adding the same activity twice still keeps both entries.
		for (Iterator<Activity> it = mLists.iterator(); it.hasNext();) {
			Activity tmp = it.next();
			if (tmp == null || tmp.isFinishing()) {
				it.remove();
			}
		}
		mLists.add(activity);
	}
	
	public boolean isActivityExist(Class<?> cls) {
		boolean flag = false;
		for(Activity tmp:mLists){
			// Matches the exact runtime class with equals, so a subclass of cls does not count.
			if(tmp != null && !tmp.isFinishing() && tmp.getClass().equals(cls)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void exit() {
        try {  
            for (Activity activity : mLists) {  
                if (activity != null)  
                    activity.finish();  
            }  
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
            // The notification is cancelled by tag (the package name) and id 0, so it only removes
            // a notification posted with that same pair.
            notificationManager.cancel(getPackageName(),0);
        } catch (Exception e) {  
        	e.printStackTrace();
        } finally {  
             // 最后杀死进程  
             System.exit(0);  
        }
	}

	 	/**
	     * Finishes all tracked activities and cancels the app notification without killing the process.
	     */
	    public void exit(Context context) {
	        
			// Unlike exit(), the process keeps running and mLists is left as is. Finished entries
			// are pruned on the next addActivity.
			try {
				for (Activity activity : mLists) {
					if(null!=activity){
						activity.finish();
					}
				}
				
				//彻底退出时再干掉程序在通知栏弹窗
			    NotificationManager notificationManager = 
			    		                   (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
			    notificationManager.cancel(context.getPackageName(),0);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		
	    }
	    
	    @Override
	    public void onLowMemory() {
	    	 // ShareSDK is stopped before the framework callback, and a collection is requested
	    	 // afterwards.
	    	 ShareSDK.stopSDK(this);
	    	 super.onLowMemory();
	    	 System.gc();
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	        // Image loader and crash handler are set up before the directories are created, and
	        // instance is assigned last.
	        UILApplication.initImageLoader(this);
	        GSHandler crashHandler = GSHandler.getInstance();
    	    crashHandler.init(this);
    	    File fileapp = new File(Contents.HOME_DIR);
    	    Log.i("GSApplication", "-GSApplication-fileapp"+fileapp);
    	    File filememo = new File(Contents.imagepathmemo);
    	    File filedownload = new File(Contents.apkdir);
            // mkdirs also creates any missing parent directories, so nested paths in Contents work
            // on a fresh install.
            if(!fileapp.exists()){
         	   fileapp.mkdirs();
            }
            if(!filememo.exists()){
         	   filememo.mkdirs();
            }
            if(!filedownload.exists()){
         	   filedownload.mkdirs();
            }
       
            instance = this;
	    }
	    
	    public static HashMap<String, Object> getLoginvalue() {
	    	
	    	SharedPreferencesHelper sharedPreferencesHelper;
	    	sharedPreferencesHelper=SharedPreferencesHelper.getInstance(instance);
	    	// Each call replaces the static map with a new one, discarding anything stored earlier
	    	// through setLoginvalue. The preference keys are passed exactly as written, leading
	    	// space included. This variant reads through instance, so it needs the application to
	    	// exist first.
	    	GSApplication.loginvalue = new HashMap<String, Object>();
	    	GSApplication.loginvalue.put("username", 
	    			sharedPreferencesHelper.getStringValue(" username"));
	    	GSApplication.loginvalue.put("password", 
	    			sharedPreferencesHelper.getStringValue(" password"));
	    	Log.i("username"+GSApplication.loginvalue.get("username"));
			return loginvalue;
		}
	    
	    /**
	     * Same read as the no-argument version, but uses the given context instead of the static
	     * instance.
	     */
	    public static HashMap<String, Object> getLoginvalue(Context contenxt) {
	    	SharedPreferencesHelper sharedPreferencesHelper;
	    	sharedPreferencesHelper=SharedPreferencesHelper.getInstance(contenxt);
	    	GSApplication.loginvalue = new HashMap<String, Object>();
	    	GSApplication.loginvalue.put("username", 
	    			sharedPreferencesHelper.getStringValue(" username"));
	    	GSApplication.loginvalue.put("password", 
	    			sharedPreferencesHelper.getStringValue(" password"));
	    	Log.i("username"+GSApplication.loginvalue.get("username"));
			return loginvalue;
		}
	    
		public static void setLoginvalue(HashMap<String, Object> loginvalue) {
			GSApplication.loginvalue = loginvalue;
		}
		
		/**
		 * Returns the version code of the app, cached after the first lookup.
		 */
		public int getVersionCode(Context context) {
			
			// A failed lookup leaves the field at 0, so the package manager is queried again on
			// the next call.
			if (vsersioncode != 0) {
				return vsersioncode;
			} else {
				
				try {
					vsersioncode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					vsersioncode = 0;
					e.printStackTrace();
				}
				return vsersioncode;
			}
		}

		public String getVersionName(Context context) {

			String versionName = "";
			try {
				// 1. 获取应用包的信息
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				versionName = info.versionName;
				// For example, a versionName of 2.1 gives "V2.1". A missing package gives "".
				return "V" + versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return "";
		}

		public ImageCache getCache() {
			// The shared ImageCache is fetched once and kept in a static field for all later
			// calls.
			if(cache == null){
				cache = ImageCache.getCache();
			}
			
			return cache;
		}
}

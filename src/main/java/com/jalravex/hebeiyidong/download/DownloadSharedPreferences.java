/*
 * Wraps the app's private "DOWNLOAD" preferences file, where the download code keeps its resume
 * offset, version strings, install path and the "shownotify" switch. Each write opens a fresh
 * editor and commits synchronously, so the value is stored before the call returns.
 */
package com.jalravex.hebeiyidong.download;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadSharedPreferences {
	private static final String  PRES_NAME="DOWNLOAD";
	private static final int DEFUALT_INTEGER_VALUES = 1;
	private static final long DEFUALT_LONG_VALUES = 1;
	private   SharedPreferences sp;
	private   SharedPreferences.Editor editor;
	private static DownloadSharedPreferences helper;
	
	private DownloadSharedPreferences(Context context){
		sp=context.getSharedPreferences(PRES_NAME,Context.MODE_PRIVATE);
		editor= sp.edit();
	}
	
	/**
	 * Built once, lazily; the context given on the first call is the one used from then on.
	 */
	public static DownloadSharedPreferences getInstance(Context context){
		if(helper==null)
			helper=new DownloadSharedPreferences(context);
		return helper;
	}
	
	public  void putStringValue(String key, String value) {
		editor = sp.edit();
		editor.putString(key, value); 
		editor.commit();
	}
	
	public void putBooleanValue(String key, Boolean value) {
		editor= sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}	
	
	public  void putIntegerValue(String key, Integer value) {
		editor = sp.edit();
		// Null is stored as 1, the same default that getIntegerValue returns for a missing key.
		if(value==null)value=DEFUALT_INTEGER_VALUES;
		editor.putInt(key, value); 
		editor.commit();
	}
	
	public  void putLongValue(String key, Long value) {
		editor = sp.edit();
		if(value==null)value=DEFUALT_LONG_VALUES;
		editor.putLong(key, value); 
		editor.commit();
	}	
	
	/**
	 * Missing keys read as false here, null for strings, and 1 for ints and longs.
	 */
	public  Boolean getBooleanValue(String key) {
		return sp.getBoolean(key,false);
	}
	
	public  String getStringValue(String key) {
		return sp.getString(key,null);
	}
	
	public  int getIntegerValue(String key) {
		return sp.getInt(key,DEFUALT_INTEGER_VALUES);
	}
	
	public  long getLongValue(String key) {
		return sp.getLong(key,DEFUALT_LONG_VALUES);
	}	

}

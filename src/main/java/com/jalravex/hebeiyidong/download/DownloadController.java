/*
 * Routes download status changes to the notifier registered for each download URL and decides
 * whether a notification is shown. One shared instance holds a URL-to-notifier table: callers
 * register a notifier under one or more URLs, and the download worker reports each status through
 * notifyController. A failed or finished status unregisters the URL here and in the executor's
 * active list, so a later status for that URL finds no notifier.
 */
package com.jalravex.hebeiyidong.download;

import android.content.Context;
import android.util.Log;

import com.jalravex.hebeiyidong.util.Apk;
import com.jalravex.hebeiyidong.util.GSApplication;

import java.io.File;
import java.util.Hashtable;

//下载控制类 一个控制对应一个DownloadNotifier
public class DownloadController {
	private static DownloadController controller = new DownloadController();
	/**
	 * Hashtable synchronizes each call itself, so the unsynchronized lookup in getController(url)
	 * still reads a consistent table.
	 */
	private final Hashtable<String, DownloadNotifier> controllerkMap = new Hashtable<String, DownloadNotifier>();
    private String LOG_TAG = "DownloadDatabaseHelper";

	private DownloadController() {

	}

	public static DownloadController getController() {
		return controller;
	}

	/**
	 * Every given URL maps to the same notifier, and registering a URL again replaces its earlier
	 * notifier; null or empty input does nothing.
	 */
	public synchronized void registController(DownloadNotifier handler, String... urls) {
		if(urls!=null&&urls.length!=0){
			for (String url : urls)
				controllerkMap.put(url, handler);
		}
	}

	public synchronized void removeController(String... urls) {
		if(urls!=null&&urls.length!=0){
			for (String url : urls)
				controllerkMap.remove(url);
		}
	}

	public DownloadNotifier getController(String url) {
		return controllerkMap.get(url);
	}

	/**
	 * Looks up the notifier by apk.url and does nothing when none is registered. Handlers run only
	 * when the "shownotify" preference is true, which reads false when unset; unregistering on
	 * failure or completion happens whatever that flag holds.
	 */
	public synchronized void notifyController(Apk apk, DownloadStatus status,Context mAppContext) {
		DownloadNotifier notifier = getController(apk.url);
		if (notifier != null) {
			notifier.setApk(apk);
			if (status == DownloadStatus.WAIT_DOWNLOAD) {
				System.out.println("notifyController WAIT_DOWNLOAD");
				if(DownloadSharedPreferences.getInstance(mAppContext).getBooleanValue("shownotify"))
					notifier.handleWaitDownload();
			} else if (status == DownloadStatus.DOWNLOADING) {
				if(DownloadSharedPreferences.getInstance(mAppContext).getBooleanValue("shownotify"))
					notifier.handleDownloading();
			} else if (status == DownloadStatus.DOWNLOAD_FAILED) {
				System.out.println("notifyController DOWNLOAD_FAILED");
				getController().removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);
				if(DownloadSharedPreferences.getInstance(mAppContext).getBooleanValue("shownotify"))
					notifier.handleDownloadFailed();

			} else if (status == DownloadStatus.DOWNLOAD_VALID) {
				System.out.println("notifyController DOWNLOAD_VALID");
				getController().removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);
				if(DownloadSharedPreferences.getInstance(mAppContext).getBooleanValue("shownotify"))
					notifier.handleDownLoadValid();
			}
		}
	}

	// 删除下载文件
	private void removeDownloadFile(String packageName) {
		try {
			// Deletes "<packageName>.apk" from the app's private files directory; any exception is
			// logged, not thrown.
			File file = GSApplication.getInstance().getFileStreamPath(packageName+".apk");
			if (file.exists()) {
				Log.i(LOG_TAG, "removeDownloadFile path=" + file.getPath());
				file.delete();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "removeDownloadFile e=" + e);
		}
	}

}

/*
 * Turns download statuses into system notifications for one Apk. The controller passes in the
 * latest Apk through setApk and then calls one handler. Each handler builds a notification with a
 * 0–100 progress bar, the app icon, the apk name as title and ticker, and a blinking green light,
 * then posts it. All four post with the app's package name as tag and id 0, so each post replaces
 * the one before, even across different notifiers.
 */
package com.jalravex.hebeiyidong.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.Apk;
import com.jalravex.hebeiyidong.util.Contents;

import java.io.File;

//下载提示
@SuppressLint("NewApi")
public class DownloadNotifier implements DownloadStatus.DownloadHandler {
	Context appContext = null;
	Apk apk = null;
	
	public DownloadNotifier(Apk apk, Context context) {
		this.apk = apk;
		// Keeps the application context, so the notifier can outlive the context it was built
		// with.
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Called before each handler, so the progress and name come from the download thread's current
	 * Apk state.
	 */
	public void setApk(Apk apk){
		this.apk=apk;
	}

	@Override
	public void handleDownLoadValid() {
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Shows a full bar (100 of 100) and sets a tap action that opens the installer for the
		// downloaded file.
		Notification updateNotification = new Notification.Builder(appContext).setProgress(100, 100, false)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(getPendingIntallIntent(appContext))
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_finish)).setContentTitle(apk.name).setWhen(0).getNotification();
		// Green LED, 300 ms on and 1000 ms off; FLAG_SHOW_LIGHTS is ORed in so any flags already
		// set are kept.
		updateNotification.ledARGB=Color.GREEN;
		updateNotification.ledOnMS=300;
		updateNotification.ledOffMS=1000;
		updateNotification.flags|=Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(appContext.getPackageName(), 0, updateNotification);

	}

	@Override
	public void handleDownloading() {
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Percentage of bytes received: for example, an offset of 2500 with a size of 10000 gives
		// 25, used both as the bar position and in the text.
		int currentProgress=(int)(apk.offset*100/apk.size);
		Notification updateNotification = new Notification.Builder(appContext)
				.setProgress(100, currentProgress, false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_downloading)+String.valueOf(currentProgress)+"%)")
				.setContentTitle(apk.name)
				.setWhen(0)
				.getNotification();
		
		updateNotification.ledARGB=Color.GREEN;
		updateNotification.ledOnMS=300;
		updateNotification.ledOffMS=1000;
		updateNotification.flags|=Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(appContext.getPackageName(), 0, updateNotification);
	}

	@Override
	public void handleWaitDownload() {
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification updateNotification = new Notification.Builder(appContext).
				setProgress(100, 0, false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_pre))
				.setContentTitle(apk.name).setWhen(0)
				.getNotification();
		
		updateNotification.ledARGB=Color.GREEN;
		updateNotification.ledOnMS=300;
		updateNotification.ledOffMS=1000;
		updateNotification.flags|=Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(appContext.getPackageName(), 0, updateNotification);
		
	}

	@Override
	public void handleDownloadFailed() {
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Leaves the bar at the percentage reached when the download stopped.
		int currentProgress=(int)(apk.offset*100/apk.size);
		Notification updateNotification = new Notification.Builder(appContext).setProgress(100, currentProgress, false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_fail))
				.setContentTitle(apk.name)
				.setWhen(0)
				.getNotification();
		
		updateNotification.ledARGB=Color.GREEN;
		updateNotification.ledOnMS=300;
		updateNotification.ledOffMS=1000;
		updateNotification.flags|=Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(appContext.getPackageName(), 0, updateNotification);			
		
	}
	
	 private static  Bitmap getResBitmap(Context context,int resId){  
		  return null;
	    }  		
	 private PendingIntent getPendingIntallIntent(Context context) {
		// Uses the same path that DownloadThread writes to, so the tap opens whatever apk was last
		// saved there.
		File apkFile = new File(Contents.apkpath);
			Uri u = Uri.parse("file://" + apkFile.getPath());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type routes the view intent to the package installer;
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
			// context.
			intent.setDataAndType(u,"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,0);
		return contentIntent;
	  }	
}

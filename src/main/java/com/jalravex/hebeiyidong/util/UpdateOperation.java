/*
 * Asks a server whether a newer app version exists and acts on the reply. Each check starts an
 * UpdateVersionAsyncTask, and its reply comes back through the handler, which dispatches on
 * msg.what. A success reply records the check time. It then starts a silent background download,
 * shows an update dialog, or shows an "already latest" dialog. checkUpdateOnceADay sets
 * isOnceADayCheck and skips the request when the stored "versiontime" is recent. checkUpdateNow
 * shows a progress dialog and may mark the check as manual. These flags, the task and the parsed
 * Apk are fields shared with the callbacks that run later.
 */
package com.jalravex.hebeiyidong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.download.DownloadController;
import com.jalravex.hebeiyidong.download.DownloadExcutor;
import com.jalravex.hebeiyidong.download.DownloadNotifier;
import com.jalravex.hebeiyidong.download.DownloadSharedPreferences;
import com.jalravex.hebeiyidong.task.UpdateVersionAsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOperation{

	private Context mContext = null;
	private Apk apk = null;
	/**
	 * Raised only in checkUpdateNow when the "usercheck" preference is true, and cleared only by
	 * checkUpdateOnceADay; showLatesversion shows nothing unless it is true.
	 */
	private boolean isManualUpdate = false;
	/**
	 * While true, onVersionUpdateSuccess cannot take the background-download branch; the first
	 * success reply handled in the dialog branch clears it.
	 */
	private boolean isOnceADayCheck = false;
	/**
	 * Kept so stopTask can cancel the request in flight.
	 */
	private UpdateVersionAsyncTask task = null;
	
	public UpdateOperation(Context ctx){
		mContext = ctx;
	}
	
	
	/*
	 * 每天检测一次更新
	 */
	public void checkUpdateOnceADay(){
		isManualUpdate = false;
		isOnceADayCheck = true;
		// A missing key yields DEFUALT_LONG_VALUES, meaning no check was ever recorded, so the
		// request goes ahead.
		long time = SharedPreferencesHelper.getInstance(mContext).getLongValue("versiontime");
		if(time == SharedPreferencesHelper.DEFUALT_LONG_VALUES){
			
		}else{
			// The request is sent only when strictly more than VERSION_INTERNAL ms have passed,
			// e.g. a stored time of 1000 with now at 1000 + VERSION_INTERNAL still returns.
			if(System.currentTimeMillis() - time > SharedPreferencesHelper.VERSION_INTERNAL){
				
		    }else{
				return;
			}
		}
		// The task is given the handler; its reply is delivered to handleMessage below.
		task = new UpdateVersionAsyncTask(mContext,handler, GSApplication.getInstance().getVersionCode(mContext));
		task.execute();
	}
	
	public void stopTask(){
		if(task!= null){
			// cancel(true) may interrupt the running request; clearing the field makes a second
			// stopTask do nothing.
			task.cancel(true);
			task = null;
		}
	}
	
	/*
	 * 立刻检测更新
	 */
	public void checkUpdateNow(){
		
		// isManualUpdate is only ever raised here, so it stays true until checkUpdateOnceADay
		// resets it.
		if( DownloadSharedPreferences.getInstance(mContext).getBooleanValue("usercheck")){
			isManualUpdate = true;
		}
		// The handler dismisses this on every reply, whatever msg.what is.
		ProgressDialogOperate.showProgressDialog(mContext);
		task = new UpdateVersionAsyncTask(mContext,handler, GSApplication.getInstance().getVersionCode(mContext));
		task.execute();
	}
	
	private Handler handler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Runs before parsing, so the progress dialog closes even when the reply is not valid
			// JSON.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				if(msg.obj!=null){
					System.out.println("update return content ="+msg.obj.toString());
					// Invalid JSON skips the handling below
					new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Code 64 goes to onVersionUpdateSuccess and 155 cancels the task; any other code
				// takes the same path as an up-to-date answer.
				case 64:
					onVersionUpdateSuccess(msg);
					break;
					
				case 155:
					stopTask();
					break;
	
				default:
					showLatesversion();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * 版本更新验证成功
	 * @param msg
	 */
	private void onVersionUpdateSuccess(Message msg){
		
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		// Saved before status is parsed, so even a reply without Data.status counts as a check and
		// postpones the next daily one.
		sharedPreferencesHelper.putLongValue("versiontime", System.currentTimeMillis());
		
		// Stays 0 if Data or status is missing, which leads to the up-to-date path.
		int result = 0;
		try {
			result = new JSONObject(msg.obj.toString()).getJSONObject("Data").getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//		先后台后更新的顺序下载
		if(DownloadSharedPreferences.getInstance(mContext).getBooleanValue("backgrouddown") && 
				!DownloadSharedPreferences.getInstance(mContext).getBooleanValue("usercheck") && !isOnceADayCheck){
			// Taken only when "backgrouddown" is set, "usercheck" is not, and the check did not
			// come from checkUpdateOnceADay; no dialog is shown here, whatever status says.
			startBackgroundDownload(msg.obj.toString());
		}else{
			// Example: status 0 shows the up-to-date dialog, but only for a manual check. Any
			// other value, such as 1 or -1, shows the update dialog.
			if(result ==0){
				isOnceADayCheck = false;
				showLatesversion();
			}
			if(result !=0){
				if(isOnceADayCheck){
					isOnceADayCheck = false;
				}
				showUpdateDiaolg(msg.obj.toString());
			}
		}
	}
	
	/**
	 * 显示已是最新版本
	 */
	private void showLatesversion(){
		// The daily check and non-manual checks stay silent; only a manual check gets this
		// confirmation.
		if(isManualUpdate ){
			final CommonTipDialog mDialog = new CommonTipDialog(mContext);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_latestversion )+ GSApplication.getInstance().getVersionName(mContext));
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}
	
	/**
	 * 先后更新，先后台下载
	 * @param str
	 */
	private void startBackgroundDownload(String str){
		apk = new Apk(str);
		
		// The download is skipped when the stored "downloadedversion" already equals the reply's
		// vcode; null means nothing has been recorded.
		String version = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedversion");
		if(version==null || !version.equals(apk.vcode)){
			try {
				DownloadNotifier mn = new DownloadNotifier(apk,mContext);
				// The notifier is registered under apk.url before execute receives the same Apk.
				DownloadController.getController().registController(mn, apk.url);
				DownloadExcutor.getInstance().execute(apk,mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showUpdateDiaolg(String str){
		try {
			// Stored in the field because the positive button listener and goUpdate read it later.
			// Any exception in this block, including from parsing, is swallowed, and then no
			// dialog appears.
			apk = new Apk(str);
			final CommonTipDialog mUpdateDialog= new CommonTipDialog(mContext);
			mUpdateDialog.setContainHeadVisi(View.GONE);
			mUpdateDialog.setOneContentViewVisi(View.VISIBLE);
			mUpdateDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_newversion) +  
					 "\n" + apk.des);
			mUpdateDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
				}
			});

			mUpdateDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// With background download on, an existing task for this apk only sets
					// "shownotify" instead of starting a second download.
					if(DownloadSharedPreferences.getInstance(mContext).getBooleanValue("backgrouddown")){
						if(DownloadExcutor.getInstance().hasTask(apk)){
							//对话框提示正在下载
							DownloadSharedPreferences.getInstance(mContext).putBooleanValue("shownotify", true);
						}else{
							goUpdate();
						}
					}else{
						goUpdate();
					}
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.show();
		} catch (Exception e) {
		}
	}
	
	
	private void goUpdate(){
		String version = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedversion");
		// A version already downloaded is installed from the stored "installurl". If that file is
		// gone or the install fails, the code falls through and downloads again.
		if(version!=null && version.equals(apk.vcode)){
			String  path = DownloadSharedPreferences.getInstance(mContext).getStringValue("installurl");
			if(installAPK(path)){
				return;
			}
		}
		
		try {
			DownloadNotifier mn = new DownloadNotifier(apk,mContext);
			DownloadController.getController().registController(mn, apk.url);
			// The boolean from execute picks one of the two toasts, and only true sets
			// "shownotify".
			if(DownloadExcutor.getInstance().execute(apk,mContext)){
				DownloadSharedPreferences.getInstance(mContext).putBooleanValue("shownotify", true);
				Toast.makeText(mContext, mContext.getString(R.string.Set_exit_adddownloadtask), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.Set_exit_downloadtaskexist), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Starts installing the APK at the given path; returns false if that fails.
	 */
	private boolean installAPK(String path){
		boolean flag = true;
		// The path must be non-null, because new File(null) throws before the try below.
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			flag = false;// 如果不存在
		}else{
			try {
				Uri uri = Uri.parse("file://" + path);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// NEW_TASK is required when startActivity is called on a Context that is not an
				// Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			} catch (Exception e) {
				// Any failure to launch the installer makes the method return false, so goUpdate
				// downloads instead.
				flag = false;
				Log.i("jdoe", "exception="+e.getMessage());
			}
		}
		return flag;
	}
	
}

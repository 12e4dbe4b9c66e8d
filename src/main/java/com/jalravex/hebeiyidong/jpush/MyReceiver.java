/*
 * Receives JPush broadcasts and branches on their action. When a notification arrives, it posts
 * its own notification with a custom layout, and tapping it broadcasts the alert text with the
 * CUSTOMPUSH action. When a notification is opened, it reports the open and starts an activity
 * chosen from the alert text. Before the action check, the alert text is classified into a flag
 * from "0" to "4" by the resource strings it contains. Other actions are only logged.
 */
package com.jalravex.hebeiyidong.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.GoodsDetailActivity;
import com.jalravex.hebeiyidong.activity.OrderInfoActivity;
import com.jalravex.hebeiyidong.activity.OrderShareActivity;
import com.jalravex.hebeiyidong.activity.RoamGoodsDetailActivity;
import com.jalravex.hebeiyidong.activity.WebActivity;
import com.jalravex.hebeiyidong.task.UILApplication;
import com.jalravex.hebeiyidong.util.Contents;

import java.util.HashMap;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {


		// Runs the image loader setup when UILApplication reports it has not been done yet.
		if (!UILApplication.getInitState()) {
			UILApplication.initImageLoader(context);
		}
		Bundle bundle = intent.getExtras();
		String content = bundle.getString(JPushInterface.EXTRA_ALERT);
		// Each later check overwrites the earlier ones, so text containing several strings gets
		// the last match, with new goods ranked highest. Text with no match, or with no alert,
		// stays "0", which opens nothing.
		String flageActivity="0";
		
		if(content!=null&&!"".equals(content)){
			
			if(content.contains(context.getString(R.string.MyReceiver_mes_send))){
				flageActivity="0";
			}
			if(content.contains(context.getString(R.string.MyReceiver_order))){
				flageActivity="1";
			}
			if(content.contains(context.getString(R.string.MyReceiver_sales_promotion))){
				flageActivity="2";
			}
			if(content.contains(context.getString(R.string.MyReceiver_messages))){
				flageActivity="3";
			}
			if(content.contains(context.getString(R.string.MyReceiver_new_goods))){
				flageActivity="4";
			}
		}
		
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
						
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	        int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			// processCustomMessage clears the notification JPush just showed and posts a
			// custom-layout one under the same ID.
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			if (!UILApplication.getInitState()) {
				UILApplication.initImageLoader(context);
			}

			  //打开自定义的Activity
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

			// content is the EXTRA_ALERT text read above. The first '|' part is display text and
			// is skipped, and each later part splits at its first colon into a key and a value.
			// For example, "hi|id:7|url:x" gives id=7 and url=x.
			String [] str = content.split("\\|");
			HashMap<String, String> pushParam=new HashMap<String, String>();
			for (int k = 1; k < str.length;k++) {
				String [] paramStr = str[k].trim().split(":", 2);
				if (paramStr.length < 2) {
					continue;
				}
				pushParam.put(paramStr[0].trim(), paramStr[1].trim());
			}
			
			Intent i = null;
			
			if("0".equals(flageActivity)){
				
			}
			
			if("1".equals(flageActivity)){
				// parseInt needs a numeric status field. Status 2 opens the share screen with
				// orderid; any other status opens order details with orderNo and load_info set.
				int s = Integer.parseInt(pushParam.get("status"));
				Log.e(TAG,"test MyReceiver s="+s);
				if(s==2){
					i = new Intent(context,OrderShareActivity.class);
					// These extras go into the incoming JPush bundle itself, so the started
					// activity also receives every JPush extra once putExtras merges the bundle
					// below.
					bundle.putString("orderid", pushParam.get("orderno"));
					bundle.putInt("order_type",s);
				}else{
					i = new Intent(context,OrderInfoActivity.class);
					bundle.putString("orderNo", pushParam.get("orderno"));
					bundle.putInt("orderid",0);
					bundle.putInt("order_type",s);
					bundle.putBoolean("load_info",true);
				}
			}
			if("2".equals(flageActivity)){
				i = new Intent(context,WebActivity.class);
				bundle.putBoolean("sharesales",false);
				bundle.putString("id",pushParam.get("id"));
				bundle.putString("url",pushParam.get("url"));
				bundle.putBoolean("load_info",false);

			}
			if("3".equals(flageActivity)){
				i = new Intent(context,WebActivity.class);
				bundle.putBoolean("sharenews",false);
				bundle.putString("id",pushParam.get("id"));
				bundle.putString("url",pushParam.get("url"));
				bundle.putBoolean("load_info",false);
			}
			if("4".equals(flageActivity)){
				// A non-blank login token selects GoodsDetailActivity; otherwise
				// RoamGoodsDetailActivity opens. The id is set on the intent directly, and the
				// JPush bundle is merged in afterwards.
				if(null!=Contents.TOKEN&&!Contents.TOKEN.trim().equals(""))
				{
					i = new Intent(context,GoodsDetailActivity.class);
					i.putExtra("id", pushParam.get("id"));
				}else{
					i = new Intent(context,RoamGoodsDetailActivity.class);
					i.putExtra("id", pushParam.get("id"));
				}
				

			}

			// 没有匹配的页面时不跳转
			if(i!=null){
				i.putExtras(bundle);
				// A receiver context has no task of its own, so NEW_TASK is required to start the
				// activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			
		}else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// EXTRA_NOTIFICATION_ID is stored as an int, so it is read with getInt; every other key is
		// read with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}


	@SuppressLint("NewApi")
	private void processCustomMessage(Context context, Bundle bundle) {

		// Both calls use the incoming notification's ID and message ID. The default notification
		// is removed so that only the custom one built below stays visible.
		JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
		JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

		// str[0], the text before the first '|', is the visible content line; the key:value fields
		// after it are not shown.
		String[] str = bundle.getString(JPushInterface.EXTRA_ALERT).split("\\|");
		RemoteViews view = new RemoteViews("com.jalravex.hebeiyidong",
				R.layout.push_notification);

		view.setTextViewText(R.id.tv_pushtitle, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));

		view.setTextViewText(R.id.tv_pushcontent, str[0]);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A tap sends a CUSTOMPUSH broadcast with the full alert text as "push". The notification
		// ID is the PendingIntent request code, so with FLAG_UPDATE_CURRENT each ID keeps its own
		// intent, and a repeated ID has its extras refreshed.
		Notification updateNotification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContent(view)
				.setContentIntent(PendingIntent.getBroadcast(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), new Intent(
								"com.jalravex.hebeiyidong.intent.CUSTOMPUSH").putExtra("push", bundle.getString(JPushInterface.EXTRA_ALERT)),
					PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
		// The tag and ID together name the notification, so a later notify with the same pair
		// replaces it.
		notificationManager.notify("com.jalravex.hebeiyidong", bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), updateNotification);
	}
}

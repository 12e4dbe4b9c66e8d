/*
 * Handles a broadcast that carries push alert text in its "push" extra, like the one MyReceiver's
 * custom notification sends when tapped. It parses key:value fields from the text and starts a
 * matching activity. The screen is chosen by which resource string the text contains, checked in
 * order: order, promotion, messages, new goods. A failure anywhere is caught and printed, and in
 * that case nothing opens.
 */
package com.jalravex.hebeiyidong.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
public class CustomReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {

		if (!UILApplication.getInitState()) {
			UILApplication.initImageLoader(context);
		}

		System.out.println("processCustomMessage");
        System.out.println("push="+intent.getStringExtra("push"));
        try {
        	Bundle bundle = new Bundle();
	         Intent i = null;
	
			String content=intent.getStringExtra("push");
			// Splits the text on '|', skips the first part and splits each later part at its first
			// colon. For example, "text|status:2|orderno:A1" gives status=2 and orderno=A1. A part
			// with no colon is dropped, and a repeated key keeps its last value.
			String [] str = content.split("\\|");
			HashMap<String, String> pushParam=new HashMap<String, String>();
			for (int k = 1; k < str.length;k++) {
				String [] paramStr = str[k].trim().split(":", 2);
				if (paramStr.length < 2) {
					continue;
				}
				System.out.println("paramStr[0].trim()="+paramStr[0].trim()+",lenght="+paramStr[0].trim().length());
				System.out.println("paramStr[1].trim()="+paramStr[1].trim());
				pushParam.put(paramStr[0].trim(), paramStr[1].trim());
			}

			if(content!=null&&!"".equals(content)){
			
				if(content.contains(context.getString(R.string.MyReceiver_mes_send))){
				}
				if(content.contains(context.getString(R.string.MyReceiver_order))){
	
					// A missing or non-numeric status makes parseInt throw, and the catch below
					// ends the method. Status 2 opens the share screen keyed by orderid; any other
					// status opens order details keyed by orderNo.
					int s = Integer.parseInt(pushParam.get("status"));
					if(s==2){
						i = new Intent(context,OrderShareActivity.class);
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
				else if(content.contains(context.getString(R.string.MyReceiver_sales_promotion))){
					i = new Intent(context,WebActivity.class);
					bundle.putBoolean("sharesales",false);
					bundle.putString("id",pushParam.get("id"));
					bundle.putString("url",pushParam.get("url"));
					bundle.putBoolean("load_info",false);
	
				}
				else if(content.contains(context.getString(R.string.MyReceiver_messages))){
					i = new Intent(context,WebActivity.class);
					bundle.putBoolean("sharenews",false);
					bundle.putString("id",pushParam.get("id"));
					bundle.putString("url",pushParam.get("url"));
					bundle.putBoolean("load_info",false);
	
				}
				else if(content.contains(context.getString(R.string.MyReceiver_new_goods))){
					// A non-blank login token opens the normal goods detail screen; otherwise the
					// roaming one opens. Either way the id is put straight on the intent.
					if(null!=Contents.TOKEN&&!Contents.TOKEN.trim().equals(""))
					{
						i = new Intent(context,GoodsDetailActivity.class);
						i.putExtra("id", pushParam.get("id"));
					}else{
						i = new Intent(context,RoamGoodsDetailActivity.class);
						i.putExtra("id", pushParam.get("id"));
					}
					
	
				}
				i.putExtras(bundle);
				// NEW_TASK is needed because a receiver's context is not an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
	
			}
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

}

/*
 * Sends a like for one product id and maps the reply to a message code. The reply counts as a
 * success only when the outer ResultCode and the nested Data.status both match, so onPostExecute
 * checks two levels of the JSON.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class AddPraiseTask extends PublicAsyncTask{

	public AddPraiseTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}	
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			// Only the first argument is read; calling with no arguments throws inside the try, so
			// the caller gets message 0.
			paramsMap.put("id", arg0[0]);
			strResult = HttpUtil.getHttp("/ProductServer/ProductHandle/Zan", paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("appdebug", "商品点赞result:"+result);
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
				
				JSONObject json = new JSONObject(result);
				 String status = json.getString("ResultCode");
				 if(status.equals("1000")){
					JSONObject data= json.getJSONObject("Data");
					String st=data.getString("status");
					// ResultCode "1000" with Data.status "1" gives 213, and "1000" with any other
					// status gives 214; a missing Data object or status key throws and gives 0.
					if(st.equals("1")){
						sendMessage(213,result, 0, 0);
					}else{
						sendMessage(214,result, 0, 0);
					}
				}
				else{
					sendMessage(214,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
	}
	
}

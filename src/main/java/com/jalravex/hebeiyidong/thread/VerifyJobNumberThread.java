/*
 * Sends an organisation id and a job number to the "VerifyJobNumber" request through HttpUtil,
 * then hands the returned text to the handler under code 10, or code 0 with a null string if
 * anything throws.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：验证工号
 */
public class VerifyJobNumberThread extends PublicThread{
    /**
     * The handler and context go into fields inherited from PublicThread, and run later passes the
     * context to HttpUtil.
     */
    public VerifyJobNumberThread(Handler mHandler, int orgId, String jobNumber, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.orgId = orgId;
        this.jobNumber = jobNumber;
    }

    private int orgId;
    private String jobNumber;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orgId", orgId);
            params.put("jobNumber", jobNumber);

            String jsonStr = HttpUtil.getHttpObject("VerifyJobNumber",params,mContext);


            sendMessage(10, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}

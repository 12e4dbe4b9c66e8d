/*
 * Uploads image bytes to the file-upload handler and reports whether the server accepted them. The
 * constructor supplies the file path, used only for its file name, and optionally the bytes;
 * execute supplies the isThumbnail flag as args[0]. onPostExecute parses the reply as JSON: status
 * "1" gives code 17 and any other status gives 221. A null, empty or unparsable reply gives 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义异步Task，上传图片
 */
public class UploadImageTask extends PublicAsyncTask {

    private String filePath;
    /**
     * Left null by the three-argument constructor and passed to the upload as is.
     */
    private byte[] filebyte;

    public UploadImageTask(Context c, Handler h, String filePath) {
        this.mContext = c;
        this.mHandler = h;
        this.filePath = filePath;
    }

    public UploadImageTask(Context c, Handler h, String filePath,
                           byte[] filebyte) {
        this.mContext = c;
        this.mHandler = h;
        this.filePath = filePath;
        this.filebyte = filebyte;
    }

    @Override
    protected String doInBackground(String... args) {
        String result = null;
        try {
            Log.i("zzzz", "doInBackground");
            HashMap<String, Object> hm = new HashMap<String, Object>();
            Log.i("zzzz", "filePath:" + filePath);
            File file = new File(filePath);
            // Only the name part of the path is sent; for example, a path ending in
            // /images/photo.jpg yields photo.jpg. The file itself is not read.
            String filename = file.getName();
            hm.put("isThumbnail", args[0]);

            result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", hm,
                    filename, filebyte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("zzzz", "result:" + result);
        if (result == null || result.length() < 1) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.getString("status");
                if (code.equals("1")) {
                    sendMessage(17, result, 0, 0);
                } else {
                    sendMessage(221, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }

}

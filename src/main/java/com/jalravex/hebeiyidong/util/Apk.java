/*
 * Parses the Data object of an update-check reply into fields and counts the bytes downloaded so
 * far, so a Range header can resume the download.
 */
package com.jalravex.hebeiyidong.util;

import org.json.JSONObject;

/**
 * 升级包信息，取自版本检查回复的 Data：url, vcode, name, des, size
 */
public class Apk {
    public String url;
    public String vcode;
    public String name;
    public String des;
    public long size;
    /** 已下载的字节数 */
    public long offset = 0;

    public Apk(String json) {
        try {
            // A missing url or vcode throws and stops parsing, leaving the later fields at their
            // defaults; name, des and size use opt and fall back to "" or 0.
            JSONObject data = new JSONObject(json).getJSONObject("Data");
            url = data.getString("url");
            vcode = data.getString("vcode");
            name = data.optString("name");
            des = data.optString("des");
            size = data.optLong("size");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOffset(int len) {
        offset += len;
    }

    /** HTTP Range 头：从 offset 续传到末尾 */
    public String getDownloadRange(long offset) {
        // Uses the argument, not the field; for example, 2048 gives "bytes=2048-", an open-ended
        // range to the end of the file.
        return "bytes=" + offset + "-";
    }
}

/*
 * Sends form-encoded POST requests to the app server and returns the raw response body as a
 * string. It also does a multipart image upload, reads files into bytes and checks whether a
 * network is connected. Before encoding, most request methods add appkey, timestamp and a digest
 * of these to the caller's own map. They read the body only on HTTP 200 and return null on any
 * other code or on any exception. getHttp2 and getHttpWithUrl also detect ResultCode 1009: they
 * log in again in the background to refresh the shared token and then resend once. getHttpObject
 * instead retries when the body contains the localized illegal-request text.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalravex.hebeiyidong.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Within this class the map is only cleared, just before the re-verification step in
     * getHttpObject and getHttpObject1.
     */
    private static HashMap<String, Object> cookicsHashMap = new HashMap<String, Object>();

    /**
     * 是否有网络
     *
     * @param inContext
     * @return
     */
    public static boolean isWiFiActive(Context inContext) {
        // This is true for any connected active network, Wi-Fi or mobile. It is false when there
        // is no active network or when the lookup throws.
        boolean active = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) inContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                active = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return active;
    }

    /**
     * 访问方法
     *
     * @param actionName
     *            访问方法名
     * @param value
     *            访问参数
     * @param context
     * @return
     * @throws Exception
     */
    public static String getHttpObject(String actionName,
                                       HashMap<String, Object> value, Context context) throws Exception {
        try {
            System.out.println("getHttpObject actionName=" + actionName);
            System.out.println("getHttpObject network="
                    + isWiFiActive(context));

            // When offline it fails at once with a localized message, before any request is built.
            if (!isWiFiActive(context)) {
                throw new GSException(
                        context.getString(R.string.HttpUtil_no_networkt));
            }

            String results = getHttp1(actionName, value);

            // If the reply contains the illegal-request text, the shared map is cleared,
            // VerifyAccount is called with the saved login values, and the original call is sent
            // once more. The VerifyAccount reply is ignored, and only the second body is returned.
            // A null body makes contains() throw, and the catch below turns that into a
            // GSException.
            if (results.contains(context
                    .getString(R.string.HttpUtil_illegal_request))
                    && !actionName.equals("VerifyAccount")) {
                cookicsHashMap.clear();
                getHttp1("VerifyAccount",
                        GSApplication.getLoginvalue(context));
                results = getHttp1(actionName, value);
            }

            return results;
        } catch (Exception e) {
            if (actionName.equals("GetCustomerList")) {
                throw new GSException(
                        context.getString(R.string.layout_activitycustomer_list));
            } else {
                throw new GSException(e.getMessage());
            }
        }
    }

    /**
     * Array values are flattened in place in the caller's map before the call is passed to
     * getHttp. For example, ids=[3, 7] becomes the text 3,7 and is sent as ids=3%2C7.
     */
    public static String getHttp1(String actionName,
                                  HashMap<String, Object> value) throws Exception{
        // 数组参数（商品id、图片地址）以逗号分隔的文本发送
        for (Map.Entry<String, Object> e : value.entrySet())
            if (e.getValue() instanceof Object[])
                e.setValue(android.text.TextUtils.join(",", (Object[]) e.getValue()));
        return getHttp(actionName, value);
    }

    /**
     * http请求封装
     *
     * @param actionName
     * @param value
     * @return
     * @throws Exception
     */
    public static String getHttp(String actionName, HashMap<String, Object> value)
            throws Exception {
        String contents = null;
        try {
            // The flag is always true here, so one automatic re-login is allowed. Any exception is
            // printed, and null is returned instead, so callers see null for every failure.
            contents = getHttp2(actionName, value,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * http请求封装
     *
     * @param actionName
     * @param value
     * @return
     * @throws Exception
     */
    public static String getHttp2(String actionName,
                                  HashMap<String, Object> value,boolean flag) throws Exception {
        String contents = null;
        HttpURLConnection connect = null;
        try {
            System.out.println("actionName=" + actionName);
            // The action name is joined directly onto the base URL with no separator added.
            URL url = new URL(Contents.URL_HTTP + actionName);

            connect = (HttpURLConnection) url
                    .openConnection();
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            connect.setConnectTimeout(15000);
            connect.setReadTimeout(15000);
            String params = "";
            // The fixed fields go into the caller's own map, overwrite any keys with the same
            // names, and remain there afterwards. A retry reuses the map, so it gets a fresh
            // timestamp and digest.
            value.put("appkey", "YOUR_APP_KEY");
            String timestamp = MUtil.getTimeStamp();
            value.put("timestamp", timestamp);
            value.put("digest", toDigest(timestamp));
            // The token is read from the shared Contents field at send time, so a resend after
            // loginBackground carries the refreshed token.
            value.put("token", Contents.TOKEN);
            value.put("v", Contents.VERSION_CODE);
            value.put("origin", "1");
            Set set = value.keySet();
            Iterator ite = set.iterator();
            // Every value must be non-null, because toString() is called on it. Pairs follow the
            // map's iteration order, so a=1 and b="x y" give a=1&b=x+y& before the trailing
            // ampersand is removed.
            while (ite.hasNext()) {
                String key = ite.next().toString();
                params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
                        + "&";
            }
            if (params.length() > 0) {
                params = params.substring(0, params.length() - 1);
            }

            // Opening the output stream starts the request. The body is written in the default
            // charset, which does no harm because URL encoding has already reduced it to ASCII.
            PrintWriter pw = new PrintWriter(connect.getOutputStream());
            pw.print(params);
            pw.flush();
            pw.close();
            connect.connect();

            // Only status 200 returns a body. Any other code is logged, and the method falls
            // through to return null.
            if (connect.getResponseCode() == 200) {
                InputStream is = connect.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int ch;
                // The body is read byte by byte into memory and later decoded with the platform
                // default charset.
                while ((ch = is.read()) != -1) {
                    baos.write(ch);
                }
                is.close();
                connect.disconnect();
                byte[] byteAll = baos.toByteArray();

                JSONObject jsonObject;
                try {
                    // A body that is not JSON becomes an empty object, which has no ResultCode, so
                    // that body is returned as it is with no retry.
                    jsonObject = new JSONObject(new String(byteAll));
                } catch (JSONException je) {
                    jsonObject = new JSONObject();
                }

                // ResultCode 1009 triggers one background login and then a resend with flag false,
                // so the second attempt cannot retry again. The VerifyAccount action is excluded.
                // If the login fails, the 1009 body is returned.
                if(jsonObject.optString("ResultCode").equals("1009") && !actionName.equals("/StoreServer/Store/VerifyAccount") && flag ){
                       if( loginBackground() ){
                           System.out.println("second actionName="+actionName);
                           return getHttp2( actionName, value,false);
                        }
                }
                return new String(byteAll);
            } else {
                System.out.println("result code=" + connect.getResponseCode());
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so callers get null despite the throws
            // clause.
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return contents;
    }

    /**
     * http请求封装
     *
     * @param actionName
     * @param value
     * @return
     * @throws Exception
     */
    public static String getHttpWithUrl(String url, String actionName,
                                        HashMap<String, Object> value, boolean flag) throws Exception {
        // The flow matches getHttp2, but the base URL is given by the caller. It does not add v or
        // origin, it logs the body, and it retries through itself.
        String contents = null;
        HttpURLConnection connect = null;
        try {
            System.out.println("actionName=" + actionName);
            URL urls = new URL(url + actionName);

            connect = (HttpURLConnection) urls
                    .openConnection();
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            connect.setConnectTimeout(15000);
            connect.setReadTimeout(15000);
            String params="";
            value.put("appkey", "YOUR_APP_KEY");
            String timestamp = MUtil.getTimeStamp();
            value.put("timestamp", timestamp);
            value.put("digest", toDigest(timestamp));
            value.put("token",Contents.TOKEN);
            Set set = value.keySet();
            Iterator ite = set.iterator();
            while (ite.hasNext()) {
                String key = ite.next().toString();
                params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
                        + "&";
            }
            if (params.length() > 0) {
                params = params.substring(0, params.length() - 1);
            }

            PrintWriter pw = new PrintWriter(connect.getOutputStream());
            pw.print(params);
            pw.flush();
            pw.close();
            connect.connect();

            if (connect.getResponseCode() == 200) {
                InputStream is = connect.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int ch;
                while ((ch = is.read()) != -1) {
                    baos.write(ch);
                }
                is.close();
                connect.disconnect();
                byte[] byteAll = baos.toByteArray();
                System.out.println("result=" + new String(byteAll));

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(new String(byteAll));
                } catch (JSONException je) {
                    jsonObject = new JSONObject();
                }

                if(jsonObject.optString("ResultCode").equals("1009")
                        && !actionName.equals("/StoreServer/Store/VerifyAccount") && flag ){
                        if( loginBackground() ){
                            System.out.println("second actionName="+actionName);
                            return getHttpWithUrl(url, actionName, value, false);
                        }
                }
                return new String(byteAll);
            } else {
                System.out.println("result code=" + connect.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return contents;
    }
    public static boolean loginBackground() throws  Exception{
        // Reads the saved username and password, whose preference keys include a leading space,
        // and posts them to VerifyAccount with retries off. On ResultCode 1000 it stores
        // Data.token in both Contents.TOKEN and preferences and returns true. A null body, a
        // missing field or any other failure gives false.
        boolean flag=false;
        try {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
                    .getInstance(GSApplication.getInstance());
            String userName = sharedPreferencesHelper
                    .getStringValue(" username");
            String password = sharedPreferencesHelper
                    .getStringValue(" password");
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("username", userName);
            hm.put("password", password);
            String result = HttpUtil.getHttp2("/StoreServer/Store/VerifyAccount",
                    hm,false);
            JSONObject jo = new JSONObject(result);
            if (jo.getString("ResultCode").equals("1000")) {

                jo = jo.getJSONObject("Data");
                Contents.TOKEN = jo.getString("token");
                sharedPreferencesHelper.putStringValue("token",
                        jo.getString("token"));
                flag=true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }
    public static String getAreaHttp(String actionName,
                                     HashMap<String,Object> value) throws Exception{
        // Works like getHttp2 but sends no token, v or origin and has no 1009 re-login. It logs
        // the params and the body, and a non-200 code or any exception gives null.
        String contents = null;
        HttpURLConnection connect = null;
        try {
            System.out.println("actionName="+actionName);
            URL url=new URL(Contents.URL_HTTP + actionName);

            connect=(HttpURLConnection) url.openConnection();
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            connect.setConnectTimeout(15000);
            connect.setReadTimeout(15000);
            String params="";
            value.put("appkey", "YOUR_APP_KEY");
            String timestamp = MUtil.getTimeStamp();
            value.put("timestamp", timestamp);
            value.put("digest", toDigest(timestamp));
            Set set = value.keySet();
            Iterator ite = set.iterator();
            while (ite.hasNext()) {
                String key = ite.next().toString();
                params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
                        + "&";
            }
            if (params.length() > 0) {
                params = params.substring(0, params.length() - 1);
            }
            System.out.println("params="+params);

            PrintWriter pw=new PrintWriter(connect.getOutputStream());
            pw.print(params);
            pw.flush();
            pw.close();
            connect.connect();

            if (connect.getResponseCode() == 200) {
                InputStream is = connect.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int ch;
                while ((ch = is.read()) != -1) {
                    baos.write(ch);
                }
                is.close();
                connect.disconnect();
                byte[] byteAll = baos.toByteArray();
                System.out.println("result="+ new String(byteAll));
                return new String(byteAll);
            } else {
                System.out.println("result code="+connect.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return contents;
    }
    /*
     * 上传图片
     */
    public static String getHttpUpload(String actionName,
                                       HashMap<String, Object> value,String filePath,byte[] filebyte) throws Exception {
        String contents = null;
        try {

            // Returns whatever UploadAttachment returns, which is null when it fails before the
            // upload starts.
            contents = UploadAttachment(actionName, value,filePath,filebyte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }
    public static String UploadAttachment(String actionName, HashMap<String, Object> params,String filePath,byte[] filebyte) {
        String redata = null;
        try {
            // These values are URL-encoded here because HttpPostUpload puts params into the query
            // string without encoding them. The three fields are added to the caller's map.
            params.put("action", URLEncoder.encode("UpLoadImage", "utf-8"));
            params.put("from",URLEncoder.encode("1", "utf-8"));
            params.put("appid", URLEncoder.encode("YOUR_APP_KEY", "utf-8"));
            // The encoded path becomes the part's filename, for example "a b.jpg" becomes
            // "a+b.jpg".
            String enfilePath = URLEncoder.encode(filePath);
            redata = HttpPostUpload(Contents.PIC_URL_HTTP + actionName, params, enfilePath,filebyte);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return redata;
    }
    /**
     * 读取文件成二进制
     */
    public static byte[] FileContent(String path){
        byte[] temp = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(path);
            // The buffer is sized from available(), which for a local file is the number of bytes
            // left, and is filled by a single read call. Any exception returns null.
            temp = new byte[in.available()];

            in.read(temp);
        }     catch (Exception e){
            e.printStackTrace();
            temp = null;
        }
        finally{
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return temp;
    }
    public static String HttpPostUpload(String urlString, HashMap<String, Object> params, String filePath,byte[] filecontent) {
        String result = "";
        String BOUNDARY = "******"; //boundary就是request头和上传文件内容的分隔符
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data; "; //内容类型
        HttpURLConnection conn = null;
        try {
            Boolean isFirst = true;
            String GET_URL = urlString;
            // Params are appended as key=value pairs, joined by ? and then &, for example
            // url?action=UpLoadImage&from=1. A null value throws, and the exception message
            // becomes the result.
            if (params != null) {
                for (Iterator<Map.Entry<String, Object>> iter2 = params.entrySet().iterator(); iter2.hasNext();) {
                    Map.Entry<String, Object> entry = iter2.next();
                    String key = entry.getKey();
                    String val = entry.getValue().toString();
                    if (isFirst) {
                        GET_URL = GET_URL + "?" + key + "=" + val;
                        isFirst = false;
                    } else {
                        GET_URL = GET_URL + "&" + key + "=" + val;
                    }
                }
            }
            URL url = new URL(GET_URL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + "boundary=" + BOUNDARY);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            DataOutputStream dos= new DataOutputStream(conn.getOutputStream());
            // The body is --BOUNDARY, the part headers, a blank line, the file bytes, CRLF, and
            // then --BOUNDARY-- to close it. By multipart rules, the boundary text must not occur
            // inside the file bytes.
            dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
            dos.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\""+ filePath + "\"" + LINE_END);
            dos.writeBytes("Content-Type: application/octet-stream" + LINE_END);
            dos.writeBytes(LINE_END);

            //写入文件内容
            dos.write(filecontent);
            dos.writeBytes(LINE_END);
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
            dos.writeBytes(LINE_END);
            dos.flush();
            dos.close();
            // Unlike the form methods, this always returns text: the body lines joined with their
            // line breaks removed on 200, a fixed failure message with the code otherwise, or the
            // exception message, which may be null.
            int res = conn.getResponseCode();
            if (res == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
            } else {
                result = "访问失败，返回码：" + res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        finally{
            if (conn != null) {
                try {
                    conn.disconnect();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        Log.i("zzzz","result:"+result);
        return result;
    }

    /**
     * 访问方法
     *
     * @param actionName
     *            访问方法名
     * @param value
     *            访问参数
     * @param context
     * @return
     * @throws Exception
     */
    public static String getHttpObject1(String actionName,
                                        HashMap<String, Object> value, Context context) throws Exception {
        try {

            if (!isWiFiActive(context)) {
                throw new GSException(
                        context.getString(R.string.HttpUtil_no_networkt));
            }

            // This does the same as getHttpObject but calls getHttp directly, so array values are
            // not flattened into comma text.
            String results = getHttp(actionName, value);

            if (results.contains(context
                    .getString(R.string.HttpUtil_illegal_request))
                    && !actionName.equals("VerifyAccount")) {
                cookicsHashMap.clear();
                getHttp("VerifyAccount",
                        GSApplication.getLoginvalue(context));
                results = getHttp(actionName, value);
            }

            return results;
        } catch (Exception e) {
            if (actionName.equals("GetCustomerList")) {
                throw new GSException(
                        context.getString(R.string.layout_activitycustomer_list));
            } else {
                throw new GSException(e.getMessage());
            }
        }
    }
    /**
     * Returns the digest for a freshly taken timestamp. That timestamp is not returned with it.
     */
    public static String toDigest() {
        return toDigest(MUtil.getTimeStamp());
    }

    private static String toDigest(String timestamp) {
        String str = "";
        // Joins "appkey", the app key, "timestamp", the given timestamp and a fixed trailing
        // string without separators, then hashes the result with ZteUtil.stringToMD5. The same
        // timestamp always gives the same digest.
        String tmp = "appkey" + "YOUR_APP_KEY" + "timestamp" + timestamp
                + "YOUR_APP_SECRET";

        str = ZteUtil.stringToMD5(tmp);
        return str;
    }
}

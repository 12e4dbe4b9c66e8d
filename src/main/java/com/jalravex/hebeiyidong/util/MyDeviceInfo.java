/*
 * Collects device details as string fields and turns them into a JSON object for reporting.
 */
package com.jalravex.hebeiyidong.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，以 JSON 上报
 */
public class MyDeviceInfo {
    public String driver_version;
    public String board;
    public String fingerprint;
    public String imei;
    public String internalModel;
    public String manufacturer;
    public String model;
    public String operatorCode;
    public String operatorName;
    public String version;
    public String versionName;
    public String wifiMacs;
    public String installedPakages;

    /**
     * With org.json, putting a null value removes the key, so unset fields are absent from the
     * result rather than present as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("driver_version", driver_version);
        json.put("board", board);
        json.put("fingerprint", fingerprint);
        json.put("imei", imei);
        json.put("internalModel", internalModel);
        json.put("manufacturer", manufacturer);
        json.put("model", model);
        json.put("operatorCode", operatorCode);
        json.put("operatorName", operatorName);
        json.put("version", version);
        json.put("versionName", versionName);
        json.put("wifiMacs", wifiMacs);
        // The key is spelled "installedPakages", matching the field; the receiver must use the
        // same spelling.
        json.put("installedPakages", installedPakages);
        return json;
    }
}

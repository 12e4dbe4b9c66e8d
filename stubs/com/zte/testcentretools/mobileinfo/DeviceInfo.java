// Stand-in for ZTE testcentretools' DeviceInfo (com.zte.testcentretools.mobileinfo): not the real
// library, only the calls the app makes (activity/MyShopFragment). Every value is read from the
// platform: android.os.Build, TelephonyManager, WifiManager and PackageManager.
package com.zte.testcentretools.mobileinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /** 需要 READ_PHONE_STATE; 新系统上对普通应用抛 SecurityException */
    public static String getIMEI(Context context) {
        return telephony(context).getDeviceId();
    }

    public static String getInternalModel() {
        return Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** MCC+MNC */
    public static String getOperatorCode(Context context) {
        return telephony(context).getNetworkOperator();
    }

    public static String getOperatorName(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getVersion() {
        return Build.DISPLAY;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** 需要 ACCESS_WIFI_STATE */
    public static String getWifiMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

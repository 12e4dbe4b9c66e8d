package com.jalravex.hebeiyidong;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's part of the host done as a device does it (robolectric.properties names this shadow): when the
 * application starts, before its own onCreate goes on, external storage is mounted and the permissions that the
 * manifest declares are granted (targetSdk 22: granted at install).
 */
@Implements(Application.class)
public class DeviceHost extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws PackageManager.NameNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        grantPermissions(info.requestedPermissions);
    }
}

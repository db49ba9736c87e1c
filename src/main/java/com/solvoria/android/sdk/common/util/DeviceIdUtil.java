/*
 * Checks READ_PHONE_STATE and reads the telephony device ID, turning a missing service or a
 * SecurityException into null.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 端末IDのヘルパー
 */
public class DeviceIdUtil {

    public static boolean hasPermission(Context context) {
        // checkCallingOrSelfPermission also passes when the calling process of an IPC holds the
        // permission, not only this app.
        return context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 端末ID。取得できない場合null(API 29以降は常にnull)
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

/*
 * Reads the SIM serial, the IMEI and ANDROID_ID through instance methods. The phone values go
 * through getTelephonyManager, which returns null unless READ_PHONE_STATE is granted. A
 * SecurityException from the platform also becomes null, so callers must handle null.
 */
package com.common.commontool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Reads device identifiers. The phone identifiers need READ_PHONE_STATE; without it (or when the
 * platform refuses them to apps, as from Android 10) null is returned.
 */
public class MobilePhoneUtil {

    private TelephonyManager getTelephonyManager(Context context) {
        // The permission is checked first, so TelephonyManager is never reached without it; the
        // null return means not allowed.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return the SIM card serial number, or null
     */
    @SuppressWarnings("MissingPermission")
    public String getSimSerialNumber(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        try {
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the IMEI (device id), or null
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public String getIMEI(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the ANDROID_ID of the device
     */
    public String getUUID(Context context) {
        // Needs no permission; the value comes from the secure settings, not from
        // TelephonyManager.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

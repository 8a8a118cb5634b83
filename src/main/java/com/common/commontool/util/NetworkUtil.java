/*
 * Answers connectivity questions from the active NetworkInfo and finds the wifi MAC address. The
 * system services are fetched from the application context, so the context passed in is not held
 * by them. getMac first asks WifiManager. When it gets nothing or the hidden placeholder, it reads
 * the hardware address of the wlan0 interface and formats it itself.
 */
package com.common.commontool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * Network state helpers.
 */
public class NetworkUtil {

    /** MAC address that Android 6+ reports instead of the real one. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * Shared by both checks; null when the service is missing or no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return true when a network is connected
     */
    public static boolean checkNetState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return true when the connected network is a mobile (cellular) one
     */
    public static boolean isMobileNet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Being connected is not enough: the type must be TYPE_MOBILE, so wifi, ethernet or no
        // network all give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns the wifi MAC address ("xx:xx:xx:xx:xx:xx"), or null when it cannot be read.
     */
    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
            // The placeholder counts as unknown, so control falls through to the interface lookup.
            if (mac != null && !HIDDEN_MAC.equals(mac)) {
                return mac;
            }
        }
        // From Android 6 the platform hides the address; read it from the wlan0 interface.
        try {
            // getByName returns null when no interface has that name, for example on a device
            // without wifi hardware.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte but the first, so a six-byte address gives
                // xx:xx:xx:xx:xx:xx.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x writes each byte as two lowercase hex digits, so 10 becomes "0a". A
                // negative byte is printed unsigned, so -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

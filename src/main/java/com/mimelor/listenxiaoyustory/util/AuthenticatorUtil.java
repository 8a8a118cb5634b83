/*
 * Assembles a $-separated login record from a random number, the login code, the user id, the
 * Android ID, a local IPv4 address and a stored MAC. It then encrypts the record under a key
 * derived from the password and hex-encodes the cipher text. getAuthenticationString drives the
 * whole path, while getKey, getIpAddress and toHex are stateless helpers.
 */
package com.mimelor.listenxiaoyustory.util;

import android.content.Context;
import android.provider.Settings;

import com.common.commontool.util.SpTools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Authenticator of the AAA login: the IPTV-style record
 * Random$loginCode$userid$deviceId$ip$mac$$CTC, encrypted with 3DES (DESede/ECB/PKCS5Padding)
 * under the password padded with '0' to 24 bytes, written as upper-case hex. The server decrypts it
 * with the password it holds and checks the login code it handed out and the user id.
 */
public class AuthenticatorUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @param loginCode the code from getLoginCode
     * @return the hex string, or "" if encryption is unavailable
     */
    public static String getAuthenticationString(Context context, String userId, String password,
                                                 String loginCode) {
        // nextInt(90000000) gives 0 to 89999999, so the prefix always has eight digits, from
        // 10000000 to 99999999.
        String random = String.valueOf(10000000 + new Random().nextInt(90000000));
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The callers store the MAC they send as wifimac under this key just before calling here.
        String mac = SpTools.getString(context, "macAddress", "00:00:00:00:00:00");
        // A null Android ID becomes an empty field, so the record keeps the same number of $
        // separators.
        String plain = random + "$" + loginCode + "$" + userId + "$" + (deviceId == null ? "" : deviceId)
                + "$" + getIpAddress() + "$" + mac + "$" + "$CTC";
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(password), "DESede"));
            // With PKCS5 padding the cipher text is a multiple of 8 bytes, so the hex string
            // length is a multiple of 16.
            return toHex(cipher.doFinal(plain.getBytes(UTF8)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing algorithm or a rejected key, yields "" instead of an
            // exception.
            return "";
        }
    }

    /**
     * The password's UTF-8 bytes, cut to or padded with '0' to the 24 bytes of a 3DES key.
     */
    private static byte[] getKey(String password) {
        byte[] key = new byte[24];
        byte[] pwd = (password == null ? "" : password).getBytes(UTF8);
        for (int i = 0; i < key.length; i++) {
            // Example: the password "abc123" gives its 6 bytes followed by 18 '0' bytes; any bytes
            // past the 24th are dropped.
            key[i] = i < pwd.length ? pwd[i] : (byte) '0';
        }
        return key;
    }

    /**
     * The first IPv4 address that is not a loopback, or "".
     */
    private static String getIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them, and IPv6 and loopback
            // addresses are passed over.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into 0-255, so -1 prints as FF.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}

/*
 * Replacement for ShareSDK's Sina Weibo platform class, written from the app's calls, not the SDK's
 * code.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    /** Platform name, for ShareSDK.getPlatform(String). */
    public static final String NAME = "SinaWeibo";
}

/*
 * Replacement for ShareSDK's WeChat platform class, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    /** Platform name, for ShareSDK.getPlatform(String). */
    public static final String NAME = "Wechat";
}

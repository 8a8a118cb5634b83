/*
 * Replacement for ShareSDK's QQ platform class, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    /** Platform name, for ShareSDK.getPlatform(String). */
    public static final String NAME = "QQ";
}

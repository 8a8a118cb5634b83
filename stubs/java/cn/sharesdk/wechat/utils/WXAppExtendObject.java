/*
 * Replacement for ShareSDK's WXAppExtendObject, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.wechat.utils;

/**
 * An app message from WeChat; extInfo is the text the message carries for the app.
 */
public class WXAppExtendObject {
    public String extInfo;
}

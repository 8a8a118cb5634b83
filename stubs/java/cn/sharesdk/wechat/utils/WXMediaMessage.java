/*
 * Replacement for ShareSDK's WXMediaMessage, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.wechat.utils;

/**
 * A message passed between WeChat and the app; mediaObject is e.g. a WXAppExtendObject.
 */
public class WXMediaMessage {
    public Object mediaObject;
}

/*
 * Replacement for ShareSDK's WechatHandlerActivity, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat opens in the app to hand it a message. The WeChat app does not exist here, so
 * no message ever arrives: the screen closes at once, and the two callbacks are left for
 * subclasses to override.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows the app a message. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

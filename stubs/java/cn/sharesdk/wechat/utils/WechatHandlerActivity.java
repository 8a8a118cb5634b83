/*
 * Replacement for ShareSDK's WechatHandlerActivity, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.mimelor.listenxiaoyustory.common.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens in the app to hand it a message. It reads WeChat's intent with the WeChat
 * OpenSDK under the app's WeChat app id, passes a GetMessageFromWX request (as an empty message) or a
 * ShowMessageFromWX request's message (with an app message's extInfo) to the matching callback, and
 * closes.
 */
public class WechatHandlerActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.WECHAT_APPID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        WXMediaMessage msg = new WXMediaMessage();
        if (req instanceof GetMessageFromWX.Req) {
            onGetMessageFromWXReq(msg);
        } else if (req instanceof ShowMessageFromWX.Req && ((ShowMessageFromWX.Req) req).message != null) {
            Object media = ((ShowMessageFromWX.Req) req).message.mediaObject;
            if (media instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) media).extInfo;
                msg.mediaObject = obj;
            }
            onShowMessageFromWXReq(msg);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }

    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows the app a message. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

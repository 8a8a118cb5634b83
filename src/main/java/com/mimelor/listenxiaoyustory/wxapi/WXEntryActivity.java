/*
 * Handles requests that WeChat forwards through the ShareSDK handler activity. An app-message
 * request opens this app's launcher activity, and a show-message request carrying an app-extend
 * object shows its extInfo as a toast.
 */
package com.mimelor.listenxiaoyustory.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{
	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 此处仅打开本应用的启动页
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg)
	{
		if (msg != null)
		{
			// The launch intent is looked up for this package, so the app's normal start screen
			// opens.
			Intent iLauncherActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLauncherActivity);
		}
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 此处将微信传递过来的extInfo字段以Toast显示
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg)
	{
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject))
		{
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Shows the outcome of a WeChat payment. onCreate builds the views and handler, then passes the
 * launching intent to the WeChat API, which calls onResp. onResp stores the error code and posts
 * UPDATE_PAY_UI, and the handler callback then fills in the result image, text and buttons. A
 * button click may post an EventBus event for other screens and then closes this one. The back key
 * is swallowed, so the user has to pick a button. onDestroy drops the handler, and the callback
 * ignores any late message.
 */
package com.mimelor.listenxiaoyustory.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.tools.WeChatPayEventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 *
 * 类描述：微信支付结果Activity
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener
{
    // 支付结果
    private static final int PAY_SUCCESS = 0;

    // 用户主动取消
    private static final int USER_CANCEL = -2;

    // 错误
    private static final int PAY_ERROR = -1;

    // 更新UI
    private static final int UPDATE_PAY_UI = 111;

    /**
     * Created in onCreate and reused by onNewIntent for later intents.
     */
    private IWXAPI api;

    // 左侧按钮（立即收听/重新支付）
    private Button mLeftBtn = null;

    // 右侧按钮（完成/取消）
    private Button mRightBtn = null;

    /**
     * Switched between the paid and failure images by the callback.
     */
    private ImageView mPayResultImg = null;

    // 支付结果描述
    private TextView mContentTxt = null;

    // 支付结果
    private int mPayResultCode = PAY_ERROR;

    private WeakHandler mHandler = null;

    /**
     * Views are only touched here, after onResp has stored the code. If onDestroy has already
     * cleared mHandler, it returns at once without changing the UI.
     */
    private Handler.Callback mCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if(mHandler == null)
            {
                return true;
            }

            switch(msg.what)
            {
                case UPDATE_PAY_UI:

                    // Only code 0 counts as success.
                    switch (mPayResultCode)
                    {
                        case PAY_SUCCESS:
                            // 先通知订阅更新播放最新的数据
                            EventBus.getDefault().post(new WeChatPayEventBus("paySuccess"));
                            mPayResultImg.setImageResource(R.mipmap.popup_paid_bg);
                            mContentTxt.setText(getResources().getString(R.string.pay_success));
                            mLeftBtn.setText(getResources().getString(R.string.listen_now));
                            mRightBtn.setText(getResources().getString(R.string.finish));
                            break;
                        // Covers cancel (-2), error (-1) and any other code the response carries.
                        default:
                            // 主动取消与错误，一个UI显示
                            mPayResultImg.setImageResource(R.mipmap.popup_failure_bg);
                            mContentTxt.setText(getResources().getString(R.string.pay_fail));
                            mLeftBtn.setText(getResources().getString(R.string.pay_restart));
                            mRightBtn.setText(getResources().getString(R.string.cancel));
                            break;
                    }

                    break;
            }

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_pay_result_layout);

        // Must exist before handleIntent below, because onResp sends through it.
        mHandler = new WeakHandler(mCallback);

        // Views are looked up before listeners are set, since setListener uses the buttons.
        initView();
        setListener();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mPayResultImg = (ImageView) findViewById(R.id.pay_result_img);
        mContentTxt = (TextView) findViewById(R.id.message);
    }

    /**
     * 设置监听器事件
     */
    private void setListener()
    {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; handleIntent then
        // dispatches it to onResp again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Responses of any other type are ignored and leave the UI unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            if(resp != null)
            {
                // errCode matches the constants above: 0 success, -1 error, -2 user cancel.
                mPayResultCode = resp.errCode;
            }

            // 通知UIhandler更新UI
            if(mHandler != null)
            {
                // The UI change goes through the handler instead of being done here.
                mHandler.sendEmptyMessage(UPDATE_PAY_UI);
            }
        }
    }

    /**
     * 按钮点击事件监听器
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.left_btn:
                // On success the left button asks other screens to open the album, and otherwise
                // it asks for a new payment. It closes this screen in both cases.
                if (mPayResultCode == PAY_SUCCESS) {
                    // 跳转推荐页订阅成功的专辑
                    EventBus.getDefault().post(new WeChatPayEventBus("listener"));
                } else {
                    // 重新发起支付
                    EventBus.getDefault().post(new WeChatPayEventBus("retryPay"));
                }
                WXPayEntryActivity.this.finish();
                break;
            // Closes the screen without posting any event.
            case R.id.right_btn:
                // 直接关闭支付结果页
                WXPayEntryActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mHandler != null)
        {
            // Drops a pending UPDATE_PAY_UI; clearing the field makes the callback return early
            // for anything still queued.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 拦截微信支付结果页的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back press, so the result screen can only be left through
        // its buttons. Other keys keep their default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Runs the forgot-password screen: the user enters a phone number, asks for a verification code,
 * then types a new password twice to reset it on the server. A tap on the code button checks the
 * phone number, starts a 60-tick countdown driven by delayed handler messages, and asks the server
 * whether the number is registered. Only a registered number goes on to the code request. Every
 * server call is an HTTP GET built from the host and port held by ServersParam, and all calls
 * share one tag, so starting a new request cancels any pending one. A successful reset stores the
 * phone number and password in ServersParam, then posts a handler message that sets result code 3
 * and closes the screen.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.register.JudgeIsRegisterData;
import com.mimelor.listenxiaoyustory.datas.register.SetPasswordDatas;
import com.mimelor.listenxiaoyustory.datas.register.VerificationCodeDatas;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ClearEditText;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, Constants {

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    /**
     * Handler message codes: COUNT_DOWN updates the code button label once per tick, and
     * FINISH_TO_LOGIN closes the screen after a successful reset.
     */
    private static final int COUNT_DOWN = 110;
    private static final int FINISH_TO_LOGIN = 111;

    /**
     * Passed to setResult after a successful reset so the calling activity can tell this outcome
     * apart from others.
     */
    public static final int FORGET_RESULT_CODE = 3;
    /**
     * Number of countdown ticks. The first tick comes after 500 ms and each later tick after 1000
     * ms.
     */
    private static final int MAX_TIME = 60;

    /**
     * Remaining countdown ticks. Zero means no countdown is running and the code button accepts
     * taps; initCodeButton sets it back to zero whenever a code request fails.
     */
    private int mCountDown = 0;
    /**
     * Wraps mCallback. It is set to null in onDestroy, and both the callback and the reset success
     * path check for null before posting more messages.
     */
    private WeakHandler mHandler = null;
    private ServersParam mServersParam = null;

    private ImageView mBackImg = null;
    private ClearEditText mForgetPhoneNoEdit = null;
    private ClearEditText mForgetCodeEdit = null;
    private ClearEditText mForgetPasswordEdit = null;
    private ClearEditText mForgetSurePawwwordEdit = null;
    private Button mForgetCodeBtn = null;
    private Button mResetPassworeBtn = null;

    /**
     * Filled from the phone field on each code-button or reset tap, and read later by the
     * asynchronous requests.
     */
    private String mPhoneNoStr = null;
    private String mVerificationCodeStr = "";
    private String mPasswordStr = "";
    private String mSurePasswordStr = "";

    private String mBaseURL = null;
    private String mAAAport = null;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = TAG;
    }

    @Override
    protected final void initData() {
        super.initData();
        // The handler must exist before any tap, because the code button posts COUNT_DOWN to it
        // directly.
        mHandler = new WeakHandler(mCallback);
        mServersParam = ServersParam.getInstance();
        // Host and port are read once here, and every request URL on this screen is built from
        // them.
        mBaseURL = mServersParam.getBaseURL();
        mAAAport = mServersParam.getAAAport();
    }

    @Override
    protected final void initView() {
        super.initView();
        mBackImg = (ImageView) findViewById(R.id.forget_back_img);
        mForgetPhoneNoEdit = (ClearEditText) findViewById(R.id.forget_phone_no_edittext);
        mForgetCodeEdit = (ClearEditText) findViewById(R.id.forget_code_edittext);
        mForgetCodeBtn = (Button) findViewById(R.id.forget_code_button);
        mForgetPasswordEdit = (ClearEditText) findViewById(R.id.forget_password_edittext);
        mForgetSurePawwwordEdit = (ClearEditText) findViewById(R.id.forget_sure_password_edittext);
        mResetPassworeBtn = (Button) findViewById(R.id.reset_password_button);
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mBackImg.setOnClickListener(this);
        mForgetCodeBtn.setOnClickListener(this);
        mResetPassworeBtn.setOnClickListener(this);
    }

    /**
     * 初始化获取验证码UI
     */
    private void initCodeButton() {
        // Zeroing the count stops the countdown: the next COUNT_DOWN message sees zero, restores
        // the label and posts no further tick.
        mCountDown = 0;
        mForgetCodeBtn.setText(getResources().getString(R.string.verification_code));
    }

    /**
     * 判断用户是否注册
     */
    private void judgeUserIsRegister() {
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        // onClick has already checked the phone number as an 11-digit mobile number before this
        // method runs, so it goes into the query as is.
        String url = String.format(
                "http://%1$s:%2$s/aaa/customer/checkIptvUserExists?mobile=%3$s&apptype=XiaoYuStory&type=AndroidMobile",
                mBaseURL, mAAAport, mPhoneNoStr);

        // Cancels any earlier request still pending under this screen's tag before starting a new
        // one.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(url)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                // Result 1 means the number is registered, so the code request follows. Result 0
                // means it is not, and the server's description is shown. A null parse counts as
                // failure and re-enables the code button.
                JudgeIsRegisterData data = JsonConverter.getJudgeIsRegisterData(result);
                if (data == null) {
                    initCodeButton();
                    toast.ShowToast(R.string.get_verification_code_failed);
                } else if (data.getResult() == 1) {
                    getVerificationCode();
                } else if (data.getResult() == 0) {
                    initCodeButton();
                    toast.ShowToast(data.getDescription());
                } }

            @Override
            public void onError(Throwable ex) {
                initCodeButton();
                toast.ShowToast(R.string.get_verification_code_failed);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        // FORGET_PASSWORD_CODE_TYPE comes from the Constants interface and fills the code_type
        // parameter of the request.
        String url = String.format(
                "http://%1$s:%2$s/aaa/iot/customer/sendVerificationCode?mobile=%3$s&code_type=%4$d&iot_client_id=payCleint_xy&type=AndroidMobile",
                mBaseURL, mAAAport, mPhoneNoStr, FORGET_PASSWORD_CODE_TYPE);

        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(url)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                VerificationCodeDatas data = JsonConverter.getVerificationCodeData(result);
                if (data == null) {
                    initCodeButton();
                    toast.ShowToast(R.string.get_verification_code_failed);
                } else if (data.getResult() == 1) {
                    toast.ShowToast(getResources().getString(R.string.send_messages_success));
                } else {
                    initCodeButton();
                    toast.ShowToast(getResources().getString(R.string.get_verification_code_failed));
                }
            }

            @Override
            public void onError(Throwable ex) {
                initCodeButton();
                toast.ShowToast(getResources().getString(R.string.get_verification_code_failed));
            }
        });
    }

    private void resetPassword() {
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        // The password is URI-encoded so characters such as & or spaces cannot split the query.
        // The same encoded value fills both password and nPassword.
        String url = String.format(
                "http://%1$s:%2$s/aaa/customer/resetPass?verificationCode=%3$s&password=%4$s&nPassword=%5$s&mobile=%6$s&softwareid=com.mimelor.listenxiaoyustory&appversion=1&apptype=XiaoYuStory&type=AndroidMobile",
                mBaseURL, mAAAport, mVerificationCodeStr, Uri.encode(mPasswordStr), Uri.encode(mPasswordStr), mPhoneNoStr);

        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(url)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                SetPasswordDatas data =  JsonConverter.getPasswordData(result);
                if (data == null) {
                    toast.ShowToast(getResources().getString(R.string.set_password_failed));
                } else if (data.getResult() == 1) {
                    // Stores the phone number and new password in the shared ServersParam instance
                    // before the screen closes.
                    mServersParam.setUserId(mPhoneNoStr);
                    mServersParam.setPassWord(mPasswordStr);
                    toast.ShowToast(getResources().getString(R.string.set_password_success));
                    if (mHandler != null) {
                        // Closing goes through the handler, so setResult and finish run from
                        // handleMessage.
                        mHandler.sendEmptyMessage(FINISH_TO_LOGIN);
                    }
                } else {
                    toast.ShowToast(data.getDescription());
                }
            }

            @Override
            public void onError(Throwable ex) {
                toast.ShowToast(getResources().getString(R.string.set_password_failed));
            }
        });
    }

    /**
     * 重置密码点击事件
     */
    private void resetPasswordClick() {
        // All four fields are read fresh on every tap. The checks run in order, and only the first
        // failure is reported.
        mPhoneNoStr = mForgetPhoneNoEdit.getText().toString();
        mVerificationCodeStr = mForgetCodeEdit.getText().toString();
        mPasswordStr = mForgetPasswordEdit.getText().toString();
        mSurePasswordStr = mForgetSurePawwwordEdit.getText().toString();

        if (StringUtil.isNull(mPhoneNoStr)) {
            toast.ShowToast(getResources().getString(R.string.input_telephone_number));
        } else if (mPhoneNoStr.length() != 11 || !CommonUtil.isMobileNO(mPhoneNoStr)) {
            mForgetPhoneNoEdit.getText().clear();
            toast.ShowToast(getResources().getString(R.string.user_id_error));
        } else if (StringUtil.isNull(mVerificationCodeStr)) {
            toast.ShowToast(getResources().getString(R.string.input_verification_code));
        } else if (StringUtil.isNull(mPasswordStr)) {
            toast.ShowToast(getResources().getString(R.string.empty_password));
        } else if (StringUtil.isNull(mSurePasswordStr)) {
            toast.ShowToast(getResources().getString(R.string.sure_password));
        } else if (!mPasswordStr.equals(mSurePasswordStr)) {
            toast.ShowToast(getResources().getString(R.string.password_not_match));
            mForgetSurePawwwordEdit.getText().clear();
        } else if (mPasswordStr.length() < 6) {
            toast.ShowToast(getResources().getString(R.string.password_length));
        } else if (!CommonUtil.isRightPassword(mPasswordStr)) {
            toast.ShowToast(getResources().getString(R.string.password_error));
            mForgetPasswordEdit.getText().clear();
            mForgetSurePawwwordEdit.getText().clear();
        } else {
            resetPassword();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_back_img:
                finish();
                break;
            case R.id.forget_code_button:
                if (!NetworkUtil.checkNetState(this)) {
                    toast.ShowToast(R.string.network_invalid);
                } else {
                    // While the countdown is nonzero, further taps do nothing until it reaches
                    // zero or a failed request resets it.
                    if (mCountDown != 0) {
                    } else {
                        mPhoneNoStr = mForgetPhoneNoEdit.getText().toString();
                        if (StringUtil.isNull(mPhoneNoStr)) {
                            toast.ShowToast(getResources().getString(R.string.input_telephone_number));
                        } else if (mPhoneNoStr.length() != 11 || !CommonUtil.isMobileNO(mPhoneNoStr)) {
                            mForgetPhoneNoEdit.getText().clear();
                            toast.ShowToast(getResources().getString(R.string.user_id_error));
                        } else {
                            // The countdown is set before the request so repeat taps are ignored
                            // at once. For example, from 60 the label shows 60, 59 … 1 over about
                            // a minute, and the tick after 1 restores the button text.
                            mCountDown = MAX_TIME;
                            // 延迟0.5秒发送通知刷新验证码UI
                            mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 500);
                            judgeUserIsRegister();
                        }
                    }
                }
                break;
            case R.id.reset_password_button:
                resetPasswordClick();
                break;
        }
    }

    /**
     * 设置返回结果
     */
    private void setResultCode() {
        // The Intent is empty, so the caller learns the outcome only from FORGET_RESULT_CODE.
        setResult(FORGET_RESULT_CODE, new Intent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged request and clearing queued messages keeps callbacks away from the
        // finished screen. Setting mHandler to null makes any message already being handled return
        // early.
        RetrofitClient.getInstance().cancel(TAG);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        toast.CancelToast();
    }

    /**
     * Returns true only to swallow messages that arrive after onDestroy; in every other case it
     * returns false.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case COUNT_DOWN:
                    if (mCountDown != 0) {
                        // Shows the current count before decrementing it, so the value 0 is never
                        // displayed.
                        mForgetCodeBtn.setText((mCountDown) + "");
                        mCountDown = mCountDown - 1;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                        }
                    } else {
                        initCodeButton();
                    }
                    break;
                case FINISH_TO_LOGIN:
                    setResultCode();
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}

/*
 * Builds the login-method screen and hands each chosen method to the hosting WelcomeActivity,
 * which does the actual login. Anonymous login derives a device id, asking for phone-state
 * permission first on API 23 and above, and passes it on as login way 1. QQ and WeChat login go
 * through ShareSDK: authorize shows a progress dialog and requests user info, the SDK listener
 * callbacks turn the outcome into messages for mHandler, and mCallback hides the dialog, shows a
 * toast and, on success, builds a CustomerInfoData and starts login way 5. Phone login,
 * registration, back and server selection are delegated to the activity or to ServerTypeWindow.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.MobilePhoneUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.widget.ServerTypeWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Fragment that assumes its host activity is a WelcomeActivity, since every navigation and login
 * call casts getActivity() to it.
 */
public class LoginWayFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener, Constants,ServerTypeWindow.OnServerTypeItemClickListener {
    public static final String TAG = "LoginWayFragment";
    private ImageView mWXLoginBtn = null;
    private ImageView mQQLoginBtn = null;
    private ImageView mPhoneLoginBtn = null;
    private LinearLayout mLoginLayout = null;
    private Button mRegisterBtn = null;
    private TextView mAnonymousTv = null;
    private ProgressDialog progressDialog = null;
    private WeakHandler mHandler = null;
    /**
     * Read only in initView, so setIsExitToLogin has an effect only if it is called before the
     * views are set up.
     */
    private boolean mIsExitToLogin = false;
    private TextView mServerText = null;
    private ServerTypeWindow mServerTypeWindow = null;
	private ImageView mBackImg = null;

    /**
     * Message codes that the SDK callbacks post to mHandler and that mCallback switches on.
     */
    private static final int MSG_SUCCESS = 101;
    private static final int MSG_FAILURE = 102;
    private static final int MSG_CANCEL = 103;

    public void setIsExitToLogin(boolean isExitToLogin) {
        mIsExitToLogin = isExitToLogin;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_way;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setServiceType();
    }

    @Override
    protected void initView() {
        super.initView();
		mBackImg = (ImageView) rootView.findViewById(R.id.login_back_img);
        mServerText = (TextView) rootView.findViewById(R.id.server_text);
        mWXLoginBtn = (ImageView) rootView.findViewById(R.id.wx_login_btn);
        mQQLoginBtn = (ImageView) rootView.findViewById(R.id.qq_login_btn);
        mPhoneLoginBtn = (ImageView) rootView.findViewById(R.id.phone_login_btn);
        mRegisterBtn = (Button) rootView.findViewById(R.id.register_btn);
        mAnonymousTv = (TextView) rootView.findViewById(R.id.anonymous_login_tv);
        mLoginLayout = (LinearLayout) rootView.findViewById(R.id.login_layout);
		
		// When returning here to log in again, the back arrow is shown and anonymous login is
		// hidden. The login icon row is moved to sit centered below the register button with a
		// 50dp top margin, converted to pixels for the layout params.
		if (mIsExitToLogin) {
			mBackImg.setVisibility(View.VISIBLE);
			mAnonymousTv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mLoginLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.register_btn);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = DensityUtil.dpTopx(getActivity(),50.0F);
		}else {
			mBackImg.setVisibility(View.GONE);
		}
    }

    @Override
    protected void initListener() {
        super.initListener();
		mBackImg.setOnClickListener(this);
        mServerText.setOnClickListener(this);
        mWXLoginBtn.setOnClickListener(this);
        mQQLoginBtn.setOnClickListener(this);
        mPhoneLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mAnonymousTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Created here and checked for null by the three SDK callbacks, so an authorization result
        // that arrives before this point is dropped.
        mHandler = new WeakHandler(mCallback);
    }

    /**
     * 设置serviceType
     */
    private void setServiceType() {
        // serverType is written as 1 just before it is read, so this always picks the
        // normal-server label and resets any stored choice. The server text is also hidden here.
        mServerText.setVisibility(View.GONE);
        SpTools.setInt(getActivity(), "serverType", 1);
        if (SpTools.getInt(getActivity(), "serverType", 1) == 1) {
            mServerText.setText(getResources().getString(R.string.normal_server));
        } else {
            mServerText.setText(getResources().getString(R.string.test_server));
        }
        // The popup is built once and reused; this fragment registers as its item listener so
        // choices reach onServerTypeItemClick.
        if (mServerTypeWindow == null) {
            mServerTypeWindow = new ServerTypeWindow(getActivity());
            mServerTypeWindow.setOnServerTypeItemClickListener(this);
        }
    }

    /**
     * 获取设备唯一标识码UserId
     *
     * @return UserId
     */
    private String getUserId() {
        // Falls back step by step: SIM serial, then IMEI, then ANDROID_ID, then a time-plus-random
        // string. Each step runs only when the one before gave a null or empty value.
        MobilePhoneUtil mobilePhoneUtil = new MobilePhoneUtil();
        //获取SIM卡序列号
        String simserialNumber = mobilePhoneUtil.getSimSerialNumber(getActivity());
        if (StringUtil.isNull(simserialNumber)) {
            //获取IMEI(International Mobile Equipment Identity)信息
            simserialNumber = mobilePhoneUtil.getIMEI(getActivity());
        }
        if (StringUtil.isNull(simserialNumber)) {
            //获取设备的ANDROID_ID
            simserialNumber = mobilePhoneUtil.getUUID(getActivity());
        }
        if (StringUtil.isNull(simserialNumber)) {
            //利用日期和时间和随机数生成15位随机数
            simserialNumber = getRandom();
        }
        return simserialNumber;
    }

    /**
     * 生成单位ID，其算法为当前日期+随机值
     *
     * @return 生成15位串
     */
    private String getRandom() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        // The month-to-second timestamp gives 10 characters and the random int is appended as
        // decimal, with a minus sign if it is negative. For example, 0305140709 plus 123456789
        // gives 0305140709123456789, and the first 15 characters, 030514070912345, are returned.
        String str0 = simpleDateFormat.format(date);
        Random random = new Random();
        int trash = random.nextInt();
        str0 += trash;

        return str0.substring(0, 15);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //匿名登录
            case R.id.anonymous_login_tv:
                // From API 23 the phone-state permission is granted at runtime, and getUserId
                // reads the SIM serial and IMEI, so the request has to succeed before anonymous
                // login goes ahead.
                if (Build.VERSION.SDK_INT >= 23) {
                    singleRequest();
                } else {
                    getLoginInfo(null, null, 1);
                }
                break;
            //回退键
            case R.id.login_back_img:
                ((WelcomeActivity) getActivity()).activityFinish();
                break;
            //QQ登录
            case R.id.qq_login_btn:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(this);
                // true不使用SSO授权，false使用SSO授权
                qq.SSOSetting(false);
                authorize(qq, 2);
                break;
            //手机登录
            case R.id.phone_login_btn:
                ((WelcomeActivity) getActivity()).addOrHideFragment(PhoneLoginFragment.TAG);
                break;
            //注册
            case R.id.register_btn:
                ((WelcomeActivity) getActivity()).gotoRegisterActivity();
                break;
            //设置服务器
            case R.id.server_text:
                if (mServerTypeWindow.isShowing()) {
                    mServerTypeWindow.dismissServerTypeWindow();
                } else {
                    // Anchors the popup to the server text, shifted right by one and a half times
                    // its width (a 100px-wide label gives 150) and up by 2px.
                    mServerTypeWindow.showServerTypeWindow(mServerText, mServerText.getWidth() + (mServerText.getWidth() / 2), -2);

                }
                break;
            //微信登录
            case R.id.wx_login_btn:
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(this);
                // true不使用SSO授权，false使用SSO授权
                wx.SSOSetting(false);
                authorize(wx, 1);
                break;

            default:
                break;
        }
    }

    /**
     * 获取登陆信息
     *
     * @param loginId
     * @param pwd
     * @param loginWay
     */
    private void getLoginInfo(String loginId, String pwd, int loginWay) {
        // Way 1 is anonymous login and ignores both arguments, using the derived device id and a
        // fixed password. Any other way starts login only when both loginId and pwd are non-null;
        // otherwise nothing happens.
        if (loginWay == 1) {
			String UserId = getUserId();
			String password = "123456";
			((WelcomeActivity) getActivity()).startLogin(UserId, password, loginWay,"","");
        }else {
			if (loginId != null && pwd != null) {
				((WelcomeActivity) getActivity()).startLogin(loginId, pwd,loginWay, "","");
			}
		}

    }

    private void singleRequest() {
        // Asks only for READ_PHONE_STATE. Anonymous login continues only from
        // onPermissionsGranted, so a denial leaves the user on this screen with no feedback.
        PermissionRequest.with(getActivity())
                .rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        // Cancelling this rationale dialog reports denial to the permission
                        // activity instead of asking again.
                        PermissionDialog permissionDialog = new PermissionDialog(activity);
                        permissionDialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        permissionDialog.show();
                        permissionDialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {

                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                })
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new IPermissionListener() {

                    @Override
                    public void onPermissionsGranted() {
                        getLoginInfo(null, null, 1);
                    }

                    @Override
                    public void onPermissionsDenied() {

                    }
                });
    }

    /**
     * 显示进度等待框
     */
    public void showProgressDialog(String text) {
        // Creates a new dialog on every call and keeps only the latest in progressDialog, so
        // hideProgressDialog dismisses only that one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 隐藏进度等待框
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 授权
     *
     * @param plat
     */
    private void authorize(Platform plat, int loginType) {
        // loginType picks the progress text: 1 for WeChat, 2 for QQ, 3 for the blog message. Any
        // other value shows no dialog, but authorization still runs.
        switch (loginType) {
            case 1:
                showProgressDialog(getString(R.string.opening_wechat));
                break;
            case 2:
                showProgressDialog(getString(R.string.opening_qq));
                break;
            case 3:
                showProgressDialog(getString(R.string.opening_blog));
                break;
            default:
                break;
        }

        // Removing an existing valid authorization forces showUser to authorize again, so a fresh
        // account can be chosen and fresh user data is fetched.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        // The result comes back asynchronously through onComplete, onError or onCancel on this
        // fragment, which was set as the platform listener.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (mHandler != null) {
            // Only what and obj are read by mCallback; arg1 and arg2 are set but unused there. The
            // SDK callback posts a message so the dialog and toast work runs in mCallback on the
            // handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SUCCESS;
            msg.arg1 = 1;
            msg.arg2 = android.R.attr.action;
            msg.obj = platform;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_FAILURE;
            msg.arg1 = 2;
            msg.arg2 = android.R.attr.action;
            // Carries the Throwable, although the failure branch of mCallback shows only a generic
            // toast and does not read it.
            msg.obj = throwable;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CANCEL;
            msg.arg1 = 3;
            msg.arg2 = android.R.attr.action;
            msg.obj = platform;
            mHandler.sendMessage(msg);
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Once mHandler is gone the message is reported as consumed with true. Otherwise false
            // is returned after handling, which lets the Handler's own handleMessage run as well.
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_SUCCESS:// 授权完成
                {
                    hideProgressDialog();
                    toast.ShowToast(getString(R.string.authorize_login_success));
                    Platform plat = (Platform) msg.obj;
                    if (plat != null) {
                        // Only a success message leads on to login; failure and cancel only hide
                        // the dialog and show a toast.
                        startThirdLogin(plat);
                    }
                }
                break;
                case MSG_FAILURE:// 授权失败
                {
                    hideProgressDialog();
                    toast.ShowToast(getString(R.string.authorize_login_fail));
                }
                break;
                case MSG_CANCEL:// 取消授权
                {
                    hideProgressDialog();
                    toast.ShowToast(getString(R.string.authorize_login_cancel));
                }
                break;
            }
            return false;
        }
    };

    /**
     * 开始第三方登录
     *
     * @param plat
     */
    private void startThirdLogin(Platform plat) {
        String thirdType = "";
        // Gender code: 0 for "m", 1 for "f", and 2 kept for an empty or other value.
        int sex = 2;
        String platName = plat.getName().toString().trim();
        // The platform's user id is read into nickName, which later gets a platform prefix and
        // becomes the login id. uId keeps the trimmed, unprefixed id, which is passed separately
        // to startLogin.
        String nickName = plat.getDb().getUserId();
        String userName = plat.getDb().getUserName();
        String iconUrl = plat.getDb().getUserIcon();
        String userGender = plat.getDb().getUserGender();
        String uId = nickName.toString().trim();
        if (!StringUtil.isNull(userGender)) {
            if ("m".equals(userGender)) {
                sex = 0;
            } else if ("f".equals(userGender)) {
                sex = 1;
            }
        }
        if (platName == null) {
            return;
        } else {
            // Any platform name other than Wechat or SinaWeibo is treated as QQ.
            if ("Wechat".equals(platName)) {
                toast.ShowToast(getString(R.string.wechat_logining));
                //微信
                thirdType = "WX";
                nickName = "WX" + nickName.toString().trim();
            } else if ("SinaWeibo".equals(platName)) {
                toast.ShowToast(getString(R.string.weibo_loging));
                //新浪微博
                thirdType = "XLWB";
                nickName = "XLWB" + nickName.toString().trim();
            } else {
                toast.ShowToast(getString(R.string.qq_logining));
                //QQ
                thirdType = "QQ";
                nickName = "QQ" + nickName.toString().trim();
                // For QQ, an avatar path whose last segment is exactly 40 is rebuilt with 100 in
                // place of it, so a/b/40 becomes a/b/100. A path ending in 140 passes the endsWith
                // test but fails the segment check and is left unchanged.
                if (!StringUtil.isNull(iconUrl) && iconUrl.endsWith("40")) {
                    String[] str = iconUrl.split("/");
                    if (str != null && str.length > 0) {
                        String iconName = str[str.length - 1];
                        if (iconName.equals("40")) {
                            iconName = iconName.replace(iconName, "100");
                            String str1 = "";
                            for (int i = 0; i < str.length - 1; i++) {
                                str1 = str1 + str[i] + "/";
                            }
                            iconUrl = str1 + iconName;
                        }
                    }
                }
            }
        }

        CustomerInfoData infoData = new CustomerInfoData();
        infoData.setUserid(nickName);
        infoData.setAvatar(iconUrl);
        infoData.setNickname(userName);
        infoData.setSex(sex);
        ServersParam.getInstance().setUserIconUrl(iconUrl);
        // No birthday comes from the platform, so today's date in yyyy-MM-dd form is stored as a
        // placeholder.
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        infoData.setBirthday(birthday);
        ((WelcomeActivity) getActivity()).setThirdLoginInfo(infoData);
        // Login way 5 marks third-party login. It is saved before login starts and is also passed
        // to startLogin together with the prefixed id, the fixed password, the platform code and
        // the raw id.
        SpTools.setInt(getActivity(), "login_way", 5);
        ((WelcomeActivity) getActivity()).startLogin(nickName, "123456", 5, thirdType, uId);
    }

    @Override
    public void onServerTypeItemClick(View view, ServerTypeWindow.ServerTypeDatas serverTypeDatas) {
        // The popup is closed before the selection is checked, so a null item just closes it.
        mServerTypeWindow.dismiss();
        if (serverTypeDatas == null) {
            return;
        }
        // Item id 1 stores serverType 1 for the normal server; any other id stores 0 for the test
        // server. The activity is then asked to apply the new server type.
        if (serverTypeDatas.getId() == 1) {
            mServerText.setText(getResources().getString(R.string.normal_server));
            SpTools.setInt(getActivity(), "serverType", 1);
        } else {
            mServerText.setText(getResources().getString(R.string.test_server));
            SpTools.setInt(getActivity(), "serverType", 0);
        }
        ((WelcomeActivity)getActivity()).retrySetServiceType();
    }
}

/*
 * Runs a three-step sign-up flow on one screen: phone number and SMS code, then password, then a
 * profile with name, birth date, sex and an optional avatar. updateUI shows one of three layouts
 * at a time. Network callbacks and clicks mostly move between steps by posting messages to
 * mHandler, so every page switch happens in mCallback. Each request is tagged with TAG and cancels
 * the previous tagged request first. The registration response kept in mRegisterDatas supplies the
 * URLs that the password and profile steps call, so those steps do nothing until a code has been
 * accepted. A broadcast reports a finished photo edit, and the flow ends with setResultCode and
 * finish.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.register.JudgeIsRegisterData;
import com.mimelor.listenxiaoyustory.datas.register.RegisterDatas;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.datas.register.SetPasswordDatas;
import com.mimelor.listenxiaoyustory.datas.register.VerificationCodeDatas;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.widget.ClearEditText;
import com.mimelor.listenxiaoyustory.widget.DateTimePickDialog;
import com.mimelor.listenxiaoyustory.widget.ImageText;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.io.File;

/**
 * Every listener in setListener points here, and onClick dispatches on the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, Constants{

    private static final String TAG = "RegisterActivity";
    
    public static final int REGISTER_RESULT_CODE = 2;
    /**
     * Page values kept in mUiType; updateUI shows the matching layout and backClick uses them to
     * choose the previous page.
     */
    private static final int REGISTER_UI = 1;
    private static final int SET_PASSWORD_UI = 2;
    private static final int PERSONAL_INFO_UI = 3;
    private static final int BACK_TO_LOGIN = 4;
    /**
     * Message codes for mCallback: COUNT_DOWN ticks the code button once a second, the SHOW_ codes
     * switch pages, SET_PHOTO reloads the avatar, and TO_LOGIN returns a result and closes.
     */
    private static final int COUNT_DOWN = 111;
    /**
     * Number of seconds the code button stays locked after a tap; the button counts down from 60
     * to 1 before its label is restored.
     */
    private static final int MAX_TIME = 60;
    /**
     * Result code that setResultCode hands back to the calling screen when the flow finishes or is
     * skipped.
     */
    public static final int RESULT_CODE = 2;
    private static final int SHOW_REGISTER_UI = 112;
    private static final int SHOW_SET_PASSWORD_UI = 113;
    private static final int SHOW_PERSONAL_INFO_UI = 114;
    private static final int SET_PHOTO = 115;
    private static final int TO_LOGIN = 116;
    
    /**
     * Seconds left on the code button. Any nonzero value means a code request or countdown is
     * running, and onClick ignores further taps on the button.
     */
    private int mCountDown = 0;
    private int mUiType = REGISTER_UI;
    private WeakHandler mHandler = null;
    private ServersParam mServersParam = null;
    
    private RelativeLayout mTopLayout = null;
    private ImageView mBackImg = null;
    private TextView mTitleTv = null;
    private ImageView mSkipTv = null;
    
    private RelativeLayout mRegisterLayout = null;
    private ClearEditText mPhoneNoEdit = null;
    private ClearEditText mCodeEdit = null;
    private Button mGetCodeButton = null;
    private Button mNextButton = null;
    
    private RelativeLayout mSetPasswordLayout = null;
    private ClearEditText mPasswordEdit = null;
    private ClearEditText mSurePasswordEdit = null;
    private Button mRegisterButton = null;
    private LinearLayout mAgreeLayout = null;
    private ImageView mAgreeImg = null;
    private TextView mUserAgreemnetTv = null;
    
    /**
     * Phone number captured only when the code button is tapped. next_button checks this stored
     * value, not the field, so edits made after a code was requested are not used.
     */
    private String mPhoneNoStr = "";
    private String mVerificationCodeStr = "";
    private String mPasswordStr = "";
    private String mSurePasswordStr = "";
    
    /**
     * Parsed registration response. Its result object holds the password and profile URLs, and
     * setPassword and both submit methods return silently while it or that object is null.
     */
    private RegisterDatas mRegisterDatas = null;
    private String mBaseURL = null;
    private String mAAAport = null;
    private String mDataVersion = null;
    /**
     * Agreement checkbox state. It starts checked, and next_button refuses to submit the code
     * while it is false.
     */
    private boolean mIsAgree = true;
    
    private RelativeLayout mPersonalInfoLayout = null;
    
    private Button mListenStoryBtn = null;
    
    private SimpleDraweeView mUserIcon = null;
    private ClearEditText mUserNameEdit = null;
    private EditText mUserAge = null;
    private ImageText mBoy = null;
    private ImageView mBoyChoose = null;
    private ImageText mGirl = null;
    private ImageView mGirlChoose = null;
    private DateTimePickDialog mDateTimePicKDialog = null;
    
    /**
     * Full avatar path built by setUserIconPath. It stays null until a SET_PHOTO message runs, and
     * it is null when no storage path exists or the folder could not be created.
     */
    private String mAvatarPath = null;
    /**
     * File name stem for the avatar, read from the saved "userId" preference; setPassword stores
     * the phone number under that key.
     */
    private String PICTURE_NAME = null;
    private File mIconFile = null;
    
    /**
     * -1 means no sex has been picked, which saveModifyInfo rejects; boy sets 0 and girl sets 1,
     * and the value is sent as a string.
     */
    private int mSex = -1;
    private String mName = null;
    /**
     * Birth date text taken from the age field and sent as the "birthday" parameter.
     */
    private String mAge = null;
    
    private RelativeLayout mBgLayout = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logTag = TAG;
		// The screen always opens on the phone-and-code page.
		updateUI(REGISTER_UI);
	}
	
    protected final void initData() {
    	super.initData();	
    	// All messages are handled by mCallback. onDestroy sets this field to null, and every null
    	// check in the callbacks and the receiver relies on that to drop late events.
    	mHandler = new WeakHandler(mCallback);
    	mServersParam = ServersParam.getInstance();
    	// Host, port and data version are read once here and formatted into every request URL
    	// built in this class.
    	mBaseURL = mServersParam.getBaseURL();
    	mAAAport = mServersParam.getAAAport();
    	mDataVersion = mServersParam.getDataVersion();
    }
    
    @SuppressWarnings("deprecation")
    protected final void initView() {
    	super.initView();
    
    	mBgLayout = (RelativeLayout) findViewById(R.id.activity_register);
    	
    	mBackImg = (ImageView) findViewById(R.id.register_back_img);
    	mTitleTv = (TextView) findViewById(R.id.register_title_tv);
    	mSkipTv = (ImageView) findViewById(R.id.skip_tv);
    	mTopLayout = (RelativeLayout) findViewById(R.id.register_title_layout);
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
    			LayoutParams.WRAP_CONTENT);
    	// The top margin equals the status bar height, so the title bar sits below the system bar.
    	params.setMargins(0, CommonUtil.getBarHeight(this), 0, 0);
    	mTopLayout.setLayoutParams(params);
    	
    	mRegisterLayout = (RelativeLayout) findViewById(R.id.register_layout);
    	mPhoneNoEdit = (ClearEditText) findViewById(R.id.phone_no_edittext);
    	mCodeEdit = (ClearEditText) findViewById(R.id.code_edittext);
    	mGetCodeButton = (Button) findViewById(R.id.code_button);
    	mNextButton = (Button) findViewById(R.id.next_button);

    	mSetPasswordLayout = (RelativeLayout) findViewById(R.id.password_layout);
    	mPasswordEdit = (ClearEditText) findViewById(R.id.password_edittext);
    	mSurePasswordEdit = (ClearEditText) findViewById(R.id.sure_password_edittext);
    	mRegisterButton = (Button) findViewById(R.id.register_button);
		
    	mPersonalInfoLayout = (RelativeLayout) findViewById(R.id.personal_info_layout);
    	mListenStoryBtn = (Button) findViewById(R.id.listen_button);
    	
    	mAgreeLayout = (LinearLayout) findViewById(R.id.agree_layout);
    	mAgreeImg = (ImageView) findViewById(R.id.agree_img);
    	mUserAgreemnetTv = (TextView) findViewById(R.id.user_agreemnet_text);
    	// Keeps the checkbox image in step with mIsAgree. Because the flag starts true, the first
    	// image shown is the checked one.
    	if(mIsAgree) {
    		mAgreeImg.setImageResource(R.mipmap.icon_choose);
    	} else {
    		mAgreeImg.setImageResource(R.mipmap.icon_not_choose);
    	}
    	
    	mUserIcon = (SimpleDraweeView) findViewById(R.id.sm_user_icon);
    	mUserNameEdit = (ClearEditText) findViewById(R.id.user_name_edit);
    	mUserAge = (EditText) findViewById(R.id.user_age_text);
    	mBoy = (ImageText) findViewById(R.id.user_boy);
    	mBoy.setText(R.string.boy);
    	mBoy.setBackgroung(R.mipmap.personal_boy);
    	mBoyChoose = (ImageView) findViewById(R.id.boy_choose);
    	mGirl = (ImageText) findViewById(R.id.user_girl);
    	mGirl.setBackgroung(R.mipmap.personal_girl);
    	mGirl.setText(R.string.girl);
    	mGirlChoose = (ImageView) findViewById(R.id.girl_choose);
    	// age is picked from a date dialog, not typed
    	mUserAge.setInputType(InputType.TYPE_NULL);
    
    }

	/**
	 * Every clickable view is routed to onClick.
	 */
	protected final void setListener() {
		super.setListener();
	    mBackImg.setOnClickListener(this);
	    
		mSkipTv.setOnClickListener(this);
		
		mAgreeImg.setOnClickListener(this);
		mUserAgreemnetTv.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mListenStoryBtn.setOnClickListener(this);
		
		mUserIcon.setOnClickListener(this);
		mUserAge.setOnClickListener(this);
		mBoy.setOnClickListener(this);
		mGirl.setOnClickListener(this);
	}
	
	@Override
	protected final int setLayoutId() {
		return R.layout.activity_register;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers PhotoBroadcastReceiver so that a finished photo edit leads to a SET_PHOTO
		// message.
		registerBroadcast();
	}
	
    /**
     * Checks name, then birth date, then sex, and stops at the first one missing with a matching
     * toast. It then picks the multipart upload when an avatar file exists and the plain form post
     * otherwise.
     */
    private void saveModifyInfo() {
    	mName = mUserNameEdit.getText().toString();
    	mAge = mUserAge.getText().toString();
		if(StringUtil.isNull(mName)) {
			toast.ShowToast(R.string.name_null_tips);
			return;
		}
    	if (StringUtil.isNull(mAge)) {
			toast.ShowToast(R.string.age_null_tips);
			return;
		}
		if(mSex == -1) {
			toast.ShowToast(R.string.sex_null_tips);
			return;
		}
		boolean isSetPhoto = false;
		// mAvatarPath is only set after a SET_PHOTO message, so a user who never edited a photo
		// always takes the plain submit path.
		if(mAvatarPath != null && FileUtils.fileIsExists(mAvatarPath)) {
			isSetPhoto = true;
			mIconFile = new File(mAvatarPath);
		}
		if(isSetPhoto) {
			submitUserMsgAndPhoto();
		} else {
			submitUserMsg();
		}
    }
    
    /**
     * Builds "<storage>/XiaoyuStoryApp/Picture/<userId>.jpg" and creates the folder if needed. For
     * a storage path of /sdcard, that gives /sdcard/XiaoyuStoryApp/Picture/<userId>.jpg. If the
     * userId preference is empty, the name is just ".jpg".
     */
    private void setUserIconPath() {
		PICTURE_NAME = SpTools.getString(this, "userId", "");
		if(CommonUtil.getSDPath() == null) {
			mAvatarPath = null;
			toast.ShowToast(R.string.not_sd);
		} else {
			mAvatarPath = CommonUtil.getSDPath();
		}
		if(mAvatarPath != null) {
			mAvatarPath = mAvatarPath + "/XiaoyuStoryApp/Picture/";
			boolean success = CommonUtil.createSDCardDir(mAvatarPath);
			if(success) {
				mAvatarPath = mAvatarPath + PICTURE_NAME + ".jpg";
			} else {
				mAvatarPath = null;
			}
			
		}
    }
    
    private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updatePhoto");
		registerReceiver(PhotoBroadcastReceiver, intentFilter);
    }
    
    /**
     * Reacts only to the "updatePhoto" action. It posts SET_PHOTO instead of touching views
     * directly, and it does nothing once onDestroy has cleared mHandler.
     */
    public BroadcastReceiver PhotoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("updatePhoto")) {
				if (mHandler == null) {
					return;
				}
				mHandler.sendEmptyMessage(SET_PHOTO);
			} 
		}
	};
    
    /**
     * Setting the count to 0 unlocks the code button. Every failure path of the code request calls
     * this method, and the next scheduled COUNT_DOWN tick then sees 0 and stops the loop.
     */
    private void initCodeButton() {
    	mCountDown = 0;
    	mGetCodeButton.setText(getResources().getString(R.string.verification_code));
    }
    
    private Handler.Callback mCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy the handler is null, and any message still delivered is swallowed
			// here.
			if (mHandler == null) {
				return true;
			}
			switch(msg.what) {
			case COUNT_DOWN:
				// Trace: the tap sets 60 and posts the first tick after 500 ms, which shows "60".
				// Each later tick shows one less, down to "1", and the tick that finds 0 restores
				// the label. The whole lock lasts about 60.5 seconds.
				if(mCountDown != 0) {
					mGetCodeButton.setText("" + mCountDown);
					mCountDown -= 1;
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
					}
				} else {
					initCodeButton();
				}
				break;
			case SHOW_REGISTER_UI:
				updateUI(REGISTER_UI);
				break;
			case SHOW_SET_PASSWORD_UI:
				updateUI(SET_PASSWORD_UI);
				break;
			case SHOW_PERSONAL_INFO_UI:
				updateUI(PERSONAL_INFO_UI);
				break;
			case SET_PHOTO:
				setUserIconPath();
				// The avatar is shown and stored in ServersParam only if a file actually exists at
				// the rebuilt path.
				if(FileUtils.fileIsExists(mAvatarPath)) {
					ServersParam.getInstance().setUserIconUrl(mAvatarPath);
					// The avatar is drawn as a square one third of the screen width; for example,
					// a 1080-pixel-wide screen gives 360 by 360.
					int width = ScreenUtils.getScreenWidth(RegisterActivity.this) / 3;
					// The same path is reused for every edit, so the cached image is evicted
					// first; otherwise Fresco would show the old picture.
					Phoenix.evictFromCache(mAvatarPath);
					Phoenix.with(mUserIcon).setWidth(width)
					.setHeight(width).load(mAvatarPath);
				}
				break;
			case TO_LOGIN:
				// Reached after a successful profile submit or from the skip button. The caller
				// receives RESULT_CODE and this screen closes.
				setResultCode();
				finish();
			}
			return false;
		}
	};

    /**
     * Hides every page, then shows only the requested one. The skip button appears only on the
     * profile page, and the agreement row only on the first page.
     */
    private void updateUI(int type) {
    	mUiType = type;
    	mRegisterLayout.setVisibility(View.GONE);
    	mSetPasswordLayout.setVisibility(View.GONE);
    	mPersonalInfoLayout.setVisibility(View.GONE);
    	mSkipTv.setVisibility(View.GONE);
    	mAgreeLayout.setVisibility(View.GONE);
    	
    	switch (type) {
		case REGISTER_UI:
			mBgLayout.setBackgroundResource(R.mipmap.login_bg);
			mRegisterLayout.setVisibility(View.VISIBLE);
			mAgreeLayout.setVisibility(View.VISIBLE);
			mTitleTv.setText(getResources().getString(R.string.register_title));
			break;
		case SET_PASSWORD_UI:
			mBgLayout.setBackgroundResource(R.mipmap.login_bg);
			mSetPasswordLayout.setVisibility(View.VISIBLE);
			mTitleTv.setText(getResources().getString(R.string.set_password));
			break;
		case PERSONAL_INFO_UI:
			mBgLayout.setBackgroundResource(R.mipmap.personal_bg);
			mPersonalInfoLayout.setVisibility(View.VISIBLE);
			mSkipTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(getResources().getString(R.string.personal_info));
			break;
		}
    }
    
    /**
     * First request behind the code button. A result of 1 means the number is already registered,
     * so the button is unlocked and a notice is shown. A result of 0 goes on to send the SMS code.
     * Any other value shows the server's description.
     */
    private void judgeUserIsRegister() {
    	if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
    	final String urlFormat = "http://%1$s:%2$s/aaa/customer/checkIptvUserExists?mobile=%3$s"
    			+ "&apptype=XiaoYuStory&type=AndroidMobile";
    	final String url = String.format(urlFormat, mBaseURL, mAAAport, mPhoneNoStr);
    	
    	// Cancelling earlier requests with the same tag keeps only one step request in flight, so
    	// a stale response cannot advance the flow.
    	RetrofitClient.getInstance().cancel(TAG);
    	HttpRequest.Builder builder = new HttpRequest.Builder()
    								  .tag(TAG)
    								  .url(url)
    								  ;
    	HttpRequest request = builder.build();
    	request.get(String.class, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				JudgeIsRegisterData datas = JsonConverter.getJudgeIsRegisterData(response);
				if(datas == null) {
					initCodeButton();
					toast.ShowToast(R.string.get_verification_code_failed);
					return;
				}
				if(datas.getResult() == 1) {
					initCodeButton();
					toast.ShowToast(getResources().getString(R.string.account_registerd));
				} else if(datas.getResult() == 0) {
					getVerificationCode();
				} else {
					toast.ShowToast(datas.getDescription());
				}
				
			}
			
			@Override
			public void onError(Throwable e) {
				initCodeButton();
				toast.ShowToast(R.string.get_verification_code_failed);
			}
		});
    	
    
    }
    
    /**
     * Sends the SMS code using REGISTER_CODE_TYPE. On success the countdown simply keeps running;
     * a parse failure, a non-1 result or a network error unlocks the button at once.
     */
    private void getVerificationCode() {
    	
    	if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
    	final String urlFormat = "http://%1$s:%2$s/aaa/iot/customer/sendVerificationCode"
    			+ "?mobile=%3$s&code_type=%4$d&iot_client_id=payCleint_xy&type=AndroidMobile";
    	final String url = String.format(urlFormat, mBaseURL, mAAAport, 
    			mPhoneNoStr, REGISTER_CODE_TYPE);
    	
    	RetrofitClient.getInstance().cancel(TAG);
    	HttpRequest.Builder builder = new HttpRequest.Builder()
    								  .tag(TAG)
    								  .url(url)
    								  ;
    	HttpRequest request = builder.build();
    	request.get(String.class, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				VerificationCodeDatas codeDatas = JsonConverter.getVerificationCodeData(response);
				if(codeDatas == null) {
					initCodeButton();
					toast.ShowToast(R.string.get_verification_code_failed);
					return;
				}
				if(codeDatas.getResult() == 1) {
					toast.ShowToast(getResources().getString(R.string.send_messages_success));
				} else {
					initCodeButton();
					toast.ShowToast(getResources().getString(R.string.get_verification_code_failed));
				}
			}
			
			@Override
			public void onError(Throwable e) {
				initCodeButton();
				toast.ShowToast(getResources().getString(R.string.get_verification_code_failed));
			}
		});
    }
    
    /**
     * Registers the account with the phone number and code. The parsed response replaces
     * mRegisterDatas even when the server rejects the code, so later steps always use the latest
     * response. Success moves to the password page through the handler.
     */
    private void submitVerificationCode() {
    	
    	if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
    	final String urlFormat = "http://%1$s:%2$s/aaa/customer/registerMKCAccount?verificationCode=%3$s"
    			+ "&mobile=%4$s&areRanSun=false&softwareid=com.mimelor.listenxiaoyustory&dataversion=%5$s"
    			+ "&appversion=1&apptype=XiaoYuStory&type=AndroidMobile";
    	final String url = String.format(urlFormat, mBaseURL, mAAAport, 
    			mVerificationCodeStr, mPhoneNoStr, mDataVersion);
    	
    	RetrofitClient.getInstance().cancel(TAG);
    	HttpRequest.Builder builder = new HttpRequest.Builder()
    								  .tag(TAG)
    								  .url(url)
    								  ;
    	HttpRequest request = builder.build();
    	request.get(String.class, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				// A null parse also leaves mRegisterDatas null, which keeps setPassword and the
				// submits inert until a later attempt succeeds.
				mRegisterDatas = JsonConverter.getRegisterData(response);
				if (mRegisterDatas == null) {
					toast.ShowToast(getResources().getString(R.string.submit_verification_failed));
					return;
				}
				if (mRegisterDatas.getResult() == 1) {
					toast.ShowToast(getResources().getString(R.string.submit_verification_success));
					
					if (mHandler != null) {
						mHandler.sendEmptyMessage(SHOW_SET_PASSWORD_UI);
					}
					
				} else {
					toast.ShowToast(mRegisterDatas.getDescription());
				}
			}
			
			@Override
			public void onError(Throwable e) {
				toast.ShowToast(getResources().getString(R.string.submit_verification_failed));
			}
		});
    }
    
    /**
     * The password endpoint comes from the registration response, not from the configured host.
     * CommonUtil.getBaseFormatUrl combines it with the password query template, and the password
     * is Uri-encoded because it may contain characters that are reserved in a query string.
     */
    private void setPassword() {
    	if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
    	
    	if(mRegisterDatas == null) {
			return;
		}
		if(mRegisterDatas.getResultObj() == null) {
			return;
		}
		String setPassWordForMKCURL = mRegisterDatas.getResultObj()
				.getSetPasswordForMKCURL();
		if (StringUtil.isNull(setPassWordForMKCURL)) {
			return;
		}
    	final String baseFormalUrl = "password=%1$s&type=AndroidMobile";
    	final String urlFormat = CommonUtil.getBaseFormatUrl(setPassWordForMKCURL, baseFormalUrl);
    	final String url = String.format(urlFormat, Uri.encode(mPasswordStr));
    	
    	RetrofitClient.getInstance().cancel(TAG);
    	HttpRequest.Builder builder = new HttpRequest.Builder()
    								  .tag(TAG)
    								  .url(url)
    								  ;
    	HttpRequest request = builder.build();
    	request.get(String.class, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				SetPasswordDatas passwordDatas = JsonConverter.getPasswordData(response);
				if (passwordDatas == null) {
					toast.ShowToast(getResources().getString(R.string.set_password_failed));
					return;
				}
				if (passwordDatas.getResult() == 1) {
					// On success the phone number becomes the user id both in ServersParam and in
					// the "userId" preference; setUserIconPath later uses that preference to name
					// the avatar file.
					mServersParam.setUserId(mPhoneNoStr);
					mServersParam.setPassWord(mPasswordStr);
					toast.ShowToast(getResources().getString(R.string.set_password_success));
					SpTools.setString(RegisterActivity.this, "userId", mPhoneNoStr);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(SHOW_PERSONAL_INFO_UI);
					}
				} else {
					toast.ShowToast(passwordDatas.getDescription());
				}
				
			}
			
			@Override
			public void onError(Throwable e) {
				toast.ShowToast(getResources().getString(R.string.set_password_failed));
			}
		});
    	
    }
    
    /**
     * Posts the profile as form fields to the URL taken from the registration response. The
     * response body is not read, and any successful reply ends the flow through TO_LOGIN.
     */
    private void submitUserMsg() {
		if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
		if(mRegisterDatas == null) {
			return;
		}
		if(mRegisterDatas.getResultObj() == null) {
			return;
		}
		String updateCustomerAccountURL = mRegisterDatas.getResultObj()
				.getUpdateCustomerAccountURL();
		if (StringUtil.isNull(updateCustomerAccountURL)) {
			return;
		}
		
		RetrofitClient.getInstance().cancel(TAG);
		HttpRequest.Builder builder = new HttpRequest.Builder()
									  .url(updateCustomerAccountURL)
									  .param("customername", mPhoneNoStr)
									  .param("nickname", mName)
									  .param("birthday", mAge)
									  .param("sex", String.valueOf(mSex))
									  ;
		HttpRequest request = builder.build();
		request.postForm(ResponseUserInfo.class, new Listener<ResponseUserInfo>() {
			
			@Override
			public void onSuccess(ResponseUserInfo userInfo) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(TO_LOGIN);
				}
			}
			
			@Override
			public void onError(Throwable e) {
				toast.ShowToast(R.string.uploadmsg_failed);
			}
		});
    }
    
    /**
     * Sends the same fields as submitUserMsg plus the avatar file under "avatar". mIconFile is set
     * by saveModifyInfo just before this call.
     */
    private void submitUserMsgAndPhoto() {
		if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
		if(mRegisterDatas == null) {
			return;
		}
		if(mRegisterDatas.getResultObj() == null) {
			return;
		}
		String updateCustomerAccountURL = mRegisterDatas.getResultObj()
				.getUpdateCustomerAccountURL();
		if (StringUtil.isNull(updateCustomerAccountURL)) {
			return;
		}
		
		RetrofitClient.getInstance().cancel(TAG);
		HttpRequest.Builder builder = new HttpRequest.Builder()
									  .url(updateCustomerAccountURL)
									  .param("customername", mPhoneNoStr)
									  .param("nickname", mName)
									  .param("birthday", mAge)
									  .param("sex", String.valueOf(mSex))
								      ;
		HttpRequest requset = builder.build();
		requset.uploadFile("avatar", mIconFile, ResponseUserInfo.class,
				new Listener<ResponseUserInfo>() {
			@Override
			public void onSuccess(ResponseUserInfo response) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(TO_LOGIN);
				}
			}

			@Override
			public void onError(Throwable e) {
				toast.ShowToast(R.string.uploadmsg_failed);
			}
		});;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.agree_img:
				if (mIsAgree) {
					mAgreeImg.setImageResource(R.mipmap.icon_not_choose);
					mIsAgree = false;
				} else {
					mAgreeImg.setImageResource(R.mipmap.icon_choose);
					mIsAgree = true;
				}
				break;
			// Taps are ignored while mCountDown is nonzero. The number must be 11 characters long
			// and pass CommonUtil.isMobileNO; an invalid entry is cleared from the field.
			case R.id.code_button:
				if (!NetworkUtil.checkNetState(this)) {
					toast.ShowToast(R.string.network_invalid);
					return;
				}
				if (mCountDown == 0) {
					mPhoneNoStr = mPhoneNoEdit.getText().toString();
					if(!StringUtil.isNull(mPhoneNoStr)) {
						if(mPhoneNoStr.length() == 11 && CommonUtil.isMobileNO(mPhoneNoStr)) {
							// The countdown starts before the server check, so the button stays
							// locked during the requests; each failure callback unlocks it again
							// through initCodeButton.
							mCountDown = MAX_TIME;
							mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 500);
							judgeUserIsRegister();
						} else {
							mPhoneNoEdit.getText().clear();
							toast.ShowToast(getResources().getString(R.string.user_id_error));
						}
					} else {
						toast.ShowToast(getResources().getString(R.string.input_telephone_number));
					}
				}
				break;
			case R.id.next_button:
				// Relies on mPhoneNoStr from the code tap. If no code was requested yet, it is
				// still empty and the user is asked for a phone number.
				mVerificationCodeStr = mCodeEdit.getText().toString();
				if(StringUtil.isNull(mPhoneNoStr)) {
					toast.ShowToast(getResources().getString(R.string.input_telephone_number));
				} else if(mPhoneNoStr.length() == 11 && CommonUtil.isMobileNO(mPhoneNoStr)) {
					if (StringUtil.isNull(mVerificationCodeStr)) {
						toast.ShowToast(getResources().getString(R.string.input_verification_code));
					} else {
						if(mIsAgree){
							submitVerificationCode();
						} else {
							toast.ShowToast(getResources().getString(R.string.agree_content));
						}
					}
				} else {
					toast.ShowToast(getResources().getString(R.string.user_id_error));
				}
				
				break;
			case R.id.register_back_img:
				backClick();
				break;
			// Checks run in this order: both fields filled, the two entries match, length from 6
			// to 16, then CommonUtil.isRightPassword. For example, "abc12" fails on length. A
			// mismatch clears only the confirm field, while a failed pattern check clears both
			// fields.
			case R.id.register_button:
				mPasswordStr = mPasswordEdit.getText().toString();
				mSurePasswordStr = mSurePasswordEdit.getText().toString();
				if(StringUtil.isNull(mPasswordStr) || StringUtil.isNull(mSurePasswordStr)) {
					if(StringUtil.isNull(mPasswordStr)) {
						toast.ShowToast(getResources().getString(R.string.empty_password));
					} else if(StringUtil.isNull(mSurePasswordStr)) {
						toast.ShowToast(getResources().getString(R.string.sure_password));
					}
					return;
				} 
				if(!mPasswordStr.equals(mSurePasswordStr)) {
					toast.ShowToast(getResources().getString(R.string.password_not_match));
					mSurePasswordEdit.getText().clear();
					return;
				} else {
					if(mPasswordStr.length() < 6 || mPasswordStr.length() > 16) {
						toast.ShowToast(getResources().getString(R.string.password_length));
						return;
					} 
					if(!CommonUtil.isRightPassword(mPasswordStr)) {
						toast.ShowToast(getResources().getString(R.string.password_error));
						mPasswordEdit.getText().clear();
						mSurePasswordEdit.getText().clear();
						return;
					} else {
						setPassword();
					}
				}
				break;
			case R.id.user_agreemnet_text:
				Intent copyRightIntent = new Intent(RegisterActivity.this, CopyrightActivity.class);
				copyRightIntent.putExtra("statementType", "userAgreement");
				startActivity(copyRightIntent);
				break;
			// The skip button only shows on the profile page. It returns the result and closes
			// without sending any profile data.
			case R.id.skip_tv:
				if(mHandler != null) {
					mHandler.sendEmptyMessage(TO_LOGIN);
					MobclickUtil.addMobclick(context, "register_skip_event_id",
							getResources().getString(R.string.register_ui),
							getResources().getString(R.string.skip));
				}
				break;
				
			case R.id.user_boy:
				mSex = 0;
				mBoyChoose.setVisibility(View.VISIBLE);
				mGirlChoose.setVisibility(View.GONE);
				break;
			case R.id.user_girl:
				mSex = 1;
				mGirlChoose.setVisibility(View.VISIBLE);
				mBoyChoose.setVisibility(View.GONE);
				break;
			case R.id.user_age_text:
				// The date dialog is created on first use and reused after that.
				if (mDateTimePicKDialog == null) {
					mDateTimePicKDialog = new DateTimePickDialog(this, null, mUserAge);
				}
				mDateTimePicKDialog.show(mUserAge);
				break;
			case R.id.sm_user_icon:
				// From API 23 onward, write access to external storage is requested at run time
				// before the editor opens; older versions open it directly.
				if(Build.VERSION.SDK_INT >= 23) {
					singleRequest();
				} else {
					editUserPhoto();
				}
				break;
			case R.id.listen_button:
				// The analytics event is recorded even when saveModifyInfo stops on a validation
				// toast.
				saveModifyInfo();
				MobclickUtil.addMobclick(context, "register_listen_story_event_id",
						getResources().getString(R.string.register_ui),
						getResources().getString(R.string.listen_story));
				break;
		}		
	}
    
	@TargetApi(Build.VERSION_CODES.M)
	private void singleRequest() {
		PermissionRequest.with(this)
		.rationale(new IRationaleListener() {
			@Override
			public void OnRationale(final PermissionActivity activity) {
				PermissionDialog dialog = new PermissionDialog(activity);
				dialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
				dialog.show();
				dialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
					@Override
					public void onCancel() {
						activity.permissionsDenied();
					}
				});
			}
		}).
		permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
		request(new IPermissionListener() {
			@Override
			public void onPermissionsGranted() {
				editUserPhoto();
			}

			@Override
			public void onPermissionsDenied() {
				toast.ShowToast(R.string.permission_message_permission_failed);
			}
		});
	}
	
	/**
	 * The editor is started without asking for a result; this screen learns of a new photo only
	 * through the "updatePhoto" broadcast.
	 */
	private void editUserPhoto(){
		Intent photoIntent = new Intent();
		photoIntent.setClass(RegisterActivity.this, PhotoEditActivity.class);
		startActivity(photoIntent);
	}
	
    /**
     * Goes back one page: profile to password, password to phone-and-code. On the first page it
     * closes the screen.
     */
    private void backClick() {
		if (mHandler == null) {
			return;
		}
		switch (mUiType) {
			case REGISTER_UI:
				finish();
				break;
			case SET_PASSWORD_UI:
				mHandler.sendEmptyMessage(SHOW_REGISTER_UI);
				break;
			case PERSONAL_INFO_UI:
				mHandler.sendEmptyMessage(SHOW_SET_PASSWORD_UI);
				break;
			case BACK_TO_LOGIN:
				finish();
				break;
		}
	}
	
    
    /**
     * Returns RESULT_CODE to the caller with an empty intent.
     */
    private void setResultCode() {
		Intent intent = new Intent();
		setResult(RESULT_CODE, intent);
	}
    
	/**
	 * Cancels tagged requests, drops queued messages and clears mHandler so late callbacks stop,
	 * then unregisters the photo receiver and cancels any toast.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RetrofitClient.getInstance().cancel(TAG);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		unregisterReceiver(PhotoBroadcastReceiver);
		toast.CancelToast();
	}

}

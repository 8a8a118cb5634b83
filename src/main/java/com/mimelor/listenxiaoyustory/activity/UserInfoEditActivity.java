/*
 * Edits the signed-in customer's nickname, birthday and sex, starting from the CustomerInfoData
 * held by ServersParam. The birthday box cannot be typed into, so it is filled through
 * DateTimePickDialog. The finish button runs SaveModifyUserInfo, which checks the three values and
 * then posts them as a form with HttpRequest. When the server returns result 1, the request
 * listener sends SUCCESS_EDIT through mHandler. mCallback then returns a new CustomerInfoData to
 * the caller with result code 4 and closes the screen.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.DateTimePickDialog;
import com.mimelor.listenxiaoyustory.widget.ImageText;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.interfaces.Listener;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, Constants {

	public static final String TAG = "UserInfoEditActivity";

	/**
	 * The only message that mCallback acts on.
	 */
	private static final int SUCCESS_EDIT = 11;
	public static final String CUSTOMER_INFO_DATA_KEY = "customerInfoData";

	private ImageView mBackIv = null;
	private Button mFinish = null;
	private EditText mUserNameEdit = null;
	private EditText mUserAge = null;
	private ImageText mBoy = null;
	private ImageView mBoyChoose = null;
	private ImageText mGirl = null;
	private ImageView mGirlChoose = null;
	private DateTimePickDialog mDateTimePicKDialog = null;

	/**
	 * -1 means no choice yet, 0 means boy and 1 means girl. SaveModifyUserInfo refuses to submit
	 * while the value is -1.
	 */
	private int mSex = -1;

	private String mName = null;
	private String mAge = null;

	private CustomerInfoData mCustomerInfoData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = TAG;
	}

	@Override
	protected final void initData() {
		super.initData();

		mCustomerInfoData = ServersParam.getInstance().getCustomerInfoData();

		// mCallback is assigned in its field initializer, so it already exists when this line
		// runs.
		mHandler = new WeakHandler(mCallback);
	}

	@Override
	protected final void initView() {
		super.initView();
		mBackIv = (ImageView) findViewById(R.id.iv_back_edit_user);
		mUserNameEdit = (EditText) findViewById(R.id.user_name_edit);
		mUserAge = (EditText) findViewById(R.id.user_age_text);
		mBoy = (ImageText) findViewById(R.id.user_boy);
		mBoy.setText(R.string.boy);
		mBoy.setBackgroung(R.mipmap.personal_boy);
		mBoyChoose = (ImageView) findViewById(R.id.boy_choose);
		mGirl = (ImageText) findViewById(R.id.user_girl);
		mGirl.setBackgroung(R.mipmap.personal_girl);
		mGirl.setText(R.string.girl);
		mGirlChoose = (ImageView) findViewById(R.id.girl_choose);
		// TYPE_NULL stops the keyboard from editing the birthday, leaving the date picker as the
		// only way to set it.
		mUserAge.setInputType(InputType.TYPE_NULL);
		mFinish = (Button) findViewById(R.id.btn_finish);

		// initView reads mCustomerInfoData, so it depends on initData having run first. With no
		// data, every field stays empty and mSex stays -1.
		if (mCustomerInfoData != null) {
			mUserNameEdit.setText(mCustomerInfoData.getNickname());
			mUserAge.setText(mCustomerInfoData.getBirthday());

			if (mCustomerInfoData.getSex() == 0) {
				mSex = 0;
				mBoyChoose.setVisibility(View.VISIBLE);
				mGirlChoose.setVisibility(View.GONE);
			} else {
				mSex = 1;
				mGirlChoose.setVisibility(View.VISIBLE);
				mBoyChoose.setVisibility(View.GONE);
			}

			mName = mCustomerInfoData.getNickname();
			mAge = mCustomerInfoData.getBirthday();
		}
	}

	@Override
	protected final void setListener() {
		super.setListener();
		mBackIv.setOnClickListener(this);
		mUserAge.setOnClickListener(this);
		mBoy.setOnClickListener(this);
		mGirl.setOnClickListener(this);
		mFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_edit_user:
				finish();
				break;
			case R.id.user_age_text:
				if (mDateTimePicKDialog == null) {
					// Created on first tap and then reused; it writes the picked date into
					// mUserAge.
					mDateTimePicKDialog = new DateTimePickDialog(this, null, mUserAge);
				}
				mDateTimePicKDialog.show(mUserAge);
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
			case R.id.btn_finish:
				SaveModifyUserInfo();
				break;
		}

	}

	/**
	 * 点击提交事件
	 */
	private void SaveModifyUserInfo() {
		// The values are copied into fields so that mCallback can later send back exactly what was
		// submitted.
		mName = mUserNameEdit.getText().toString();
		mAge = mUserAge.getText().toString();
		if (StringUtil.isNull(mName)) {
			customToast.ShowToast(R.string.name_null_tips);
			return;
		}
		if (StringUtil.isNull(mAge)) {
			customToast.ShowToast(R.string.age_null_tips);
			return;
		}
		if (mSex == -1) {
			customToast.ShowToast(R.string.sex_null_tips);
			return;
		}

		submitUserMsg();
	}

	/**
	 * 提交用户信息
	 */
	private void submitUserMsg() {
		// The request is skipped with a toast when there is no network. A missing customer or an
		// empty update URL ends the call silently.
		if (!NetworkUtil.checkNetState(this)) {
			customToast.ShowToast(R.string.network_invalid);
			return;
		}
		if (mCustomerInfoData == null) {
			return;
		}
		String url = mCustomerInfoData.getUpdateCustomerAccountInfoUrl();
		if (StringUtil.isNull(url)) {
			return;
		}
		// The update URL gets the token and platform query added before the request is sent.
		url = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
		url = CommonUtil.getTokenUrl(url);

		new HttpRequest.Builder()
				.url(url)
				.param("customername", mName)
				.param("nickname", mName)
				.param("birthday", mAge)
				.param("sex", String.valueOf(mSex))
				.build()
				.postForm(ResponseUserInfo.class, new Listener<ResponseUserInfo>() {
					@Override
					public void onSuccess(ResponseUserInfo userInfo) {
						int restult = userInfo.getResult();
						if (restult == 1) {
							// Success is passed on through the handler instead of being handled
							// here. If mHandler has not been created, the edit is saved on the
							// server but the screen stays open.
							if (mHandler != null) {
								mHandler.sendEmptyMessage(SUCCESS_EDIT);
							}

						} else {
							customToast.ShowToast(R.string.setmsg_failed);
						}
					}

					@Override
					public void onError(Throwable e) {
						customToast.ShowToast(R.string.setmsg_failed);
					}
				});

	}

	private WeakHandler mHandler = null;
	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS_EDIT:
					// The returned object carries only birthday, nickname and sex, taken from the
					// fields that were set when the form was submitted.
					CustomerInfoData customerInfoData = new CustomerInfoData();
					customerInfoData.setBirthday(mAge);
					customerInfoData.setNickname(mName);
					customerInfoData.setSex(mSex);
					Intent intent = new Intent();
					intent.putExtra("update_customer_info", customerInfoData);
					// The caller reads the updated data under the key update_customer_info when
					// the result code is 4.
					setResult(4, intent);
					finish();
					break;
				default:
					break;
			}
			// Returns true for every message, including unknown ones.
			return true;
		}
	};

	@Override
	protected final int setLayoutId() {
		return R.layout.activity_user_info_edit;
	}
}

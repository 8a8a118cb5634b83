/*
 * Phone-number login screen hosted by WelcomeActivity. initView looks up the back arrow, user id
 * and password fields, register and forgot-password links and login button; initListener routes
 * their clicks to onClick; initData fetches the ServersParam singleton. updateLoginInfo can
 * prefill saved credentials, and a login tap validates input locally before handing it to
 * WelcomeActivity.startLogin. Every cast of getActivity() assumes the host is a WelcomeActivity.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ClearEditText;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, Constants {

	public static final String TAG = "PhoneLoginFragment";
	private ImageView mBackImg = null;
	private ClearEditText mUserIdEdit = null;
	private ClearEditText mPasswordEdit = null;
	private TextView mRegisterTv = null;
	private TextView mForgetPasswordTv = null;
	private Button mLoginBtn = null;
	private ServersParam mServersParam = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected final void initView() {
		super.initView();
		mBackImg = (ImageView) rootView.findViewById(R.id.back_imageView);
		mUserIdEdit = (ClearEditText) rootView.findViewById(R.id.user_id_edittext);
		mPasswordEdit = (ClearEditText) rootView.findViewById(R.id.password_edittext);
		mRegisterTv = (TextView) rootView.findViewById(R.id.register_tv);
		mForgetPasswordTv = (TextView) rootView.findViewById(R.id.forget_password_tv);
		mLoginBtn = (Button) rootView.findViewById(R.id.login_button);

		// The back arrow keeps its own size, sits 20dp from the left, and has a top margin of
		// CommonUtil.getBarHeight pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int barHeight = CommonUtil.getBarHeight(getActivity());
		params.setMargins(DensityUtil.dpTopx(getActivity(), 20.0F), barHeight, 0, 0);
		mBackImg.setLayoutParams(params);
	}

	@Override
	protected final void initListener() {
		super.initListener();
		mBackImg.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mForgetPasswordTv.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	protected final void initData() {
		super.initData();
		mServersParam = ServersParam.getInstance();
	}

	/**
	 * Returns early when detached, and fetches ServersParam itself in case this runs before
	 * initData. Fields are filled only when StringUtil.isNull rejects neither saved value;
	 * otherwise the current text stays.
	 */
	public void updateLoginInfo() {
		if (getActivity() == null)
			return;
		if (mServersParam == null)
			mServersParam = ServersParam.getInstance();
		String userId = mServersParam.getUserId();
		String passWord = mServersParam.getPassWord();
		if (StringUtil.isNull(userId) || StringUtil.isNull(passWord))
			return;
		mUserIdEdit.setText(userId);
		mPasswordEdit.setText(passWord);
	}

	/**
	 * Checks stop at the first failure. Empty input does nothing. A phone number must be 11
	 * characters and pass isMobileNO, or it is cleared after a toast. The password must be 6 to 16
	 * characters inclusive, so 5 or 17 shows a toast but keeps the text; a failed isRightPassword
	 * clears it. Only the phone number is trimmed, so password spaces count toward its length.
	 */
	private void clickLoginBtn() {
		String phoneNumberStr = mUserIdEdit.getText().toString().trim();
		String passwordStr = mPasswordEdit.getText().toString();
		if (StringUtil.isNull(phoneNumberStr) || StringUtil.isNull(passwordStr))
			return;
		if (phoneNumberStr.length() != 11 || !CommonUtil.isMobileNO(phoneNumberStr)) {
			toast.ShowToast(getResources().getString(R.string.user_id_error));
			mUserIdEdit.getText().clear();
			return;
		}
		if (passwordStr.length() < 6 || passwordStr.length() > 16) {
			toast.ShowToast(getResources().getString(R.string.password_length));
			return;
		}
		if (!CommonUtil.isRightPassword(passwordStr)) {
			toast.ShowToast(getResources().getString(R.string.password_error));
			mPasswordEdit.getText().clear();
			return;
		}
		((WelcomeActivity) getActivity()).startLogin(phoneNumberStr, passwordStr, 0, "", "");
	}

	@Override
	public void onClick(View v) {
		// Back returns to LoginWayFragment through the host, register and forgot-password open
		// their activities, and login runs the checks above.
		switch (v.getId()) {
		case R.id.back_imageView:
			((WelcomeActivity) getActivity()).addOrHideFragment(LoginWayFragment.TAG);
			break;
		case R.id.register_tv:
			((WelcomeActivity) getActivity()).gotoRegisterActivity();
			break;
		case R.id.forget_password_tv:
			((WelcomeActivity) getActivity()).gotoForgetPasswordActivity();
			break;
		case R.id.login_button:
			clickLoginBtn();
			break;
		}
	}

	/**
	 * Layout whose view ids initView looks up.
	 */
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_phone_login;
	}
}

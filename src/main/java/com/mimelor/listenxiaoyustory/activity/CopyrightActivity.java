package com.mimelor.listenxiaoyustory.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.util.CommonUtil;

/**
 * 版权声明、用户协议及举报说明页面
 */
public class CopyrightActivity extends BaseActivity implements View.OnClickListener, Constants {
	private static final String TAG = "CopyrightActivity";
	private String mStatementType = null;

	private TextView mTitleTv = null; //标题
	private ImageView mBackIv = null; //返回
	private LinearLayout mContextLayout = null;

	private String mContentTxt = null;
	/**
	 * Section separator passed to String.split as a regex; '#' has no special meaning there.
	 */
	private static final String mSrc = "###";

	@Override
	protected final int setLayoutId() {
		return R.layout.activity_copyright;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
	}

	@Override
	protected final void initData() {
		mStatementType = getIntent().getStringExtra("statementType");
	}

	@Override
	protected final void initView() {
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		// Default title, replaced by setData once the statement type is read.
		mTitleTv.setText(R.string.copyright);
		mBackIv = (ImageView) findViewById(R.id.iv_back);
		mContextLayout = (LinearLayout) findViewById(R.id.ll_context);
		setData();
	}

	@Override
	protected final void setListener() {
		mBackIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		if (mStatementType != null) {
			String titleStr = null;
			switch (mStatementType) {
				case "copyrightStatement":
					titleStr = getResources().getString(R.string.copyright);
					mContentTxt = CommonUtil.getTxtFromAssets(getApplicationContext(), "copyright/chinese.txt");
					break;
				case "userAgreement":
					titleStr = getResources().getString(R.string.user_agreement);
					mContentTxt = CommonUtil.getTxtFromAssets(getApplicationContext(), "useragreement/chinese.txt");
					break;
				case "report":
					titleStr = getResources().getString(R.string.report_desp);
					mContentTxt = CommonUtil.getTxtFromAssets(getApplicationContext(), "report/chinese.txt");
					break;
				default:
					break;
			}
			if (null != mContentTxt) {
				mContentTxt = mContentTxt.replace("\\u3000", getResources().getString(R.string.space));
			}

			addTextView();
			mTitleTv.setText(titleStr);
		}
	}

	/**
	 * 添加文本布局
	 */
	private void addTextView() {
		// "Intro###Terms###Body" gives ["Intro","Terms","Body"]: index 1 becomes a title, indexes
		// 0 and 2 body text. Blank segments are skipped but still count toward the parity, and
		// split drops trailing empty strings.
		String[] textViewArr = mContentTxt.split(mSrc);
		for (int i = 0; i < textViewArr.length; i++) {
			if (!textViewArr[i].trim().equals("") && !TextUtils.isEmpty(textViewArr[i])) {
				if (i % 2 != 0) {
					mContextLayout.addView(getTitleTextView(textViewArr[i]));
				} else {
					mContextLayout.addView(getSubContextTextView(textViewArr[i]));
				}
			}
		}
	}

	/**
	 * 标题布局
	 */
	private TextView getTitleTextView(String titleStr) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		TextView textView = new TextView(mContext);
		textView.setText(titleStr);
		textView.setTextColor(getResources().getColor(R.color.button_color));
		// The size is converted from dp to pixels and set on the paint directly, so at density 3
		// this is 48px.
		textView.getPaint().setTextSize(DensityUtil.dpTopx(mContext, 16.0F));
		textView.setLayoutParams(layoutParams);
		// Bold comes from the typeface; the style argument 0 adds nothing.
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), 0);
		return textView;
	}

	/**
	 * 说明文本样式
	 */
	private TextView getSubContextTextView(String subTitleStr) {
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so this 10px side inset does not scale with density.
		layoutParams1.setMargins(10, 0, 10, 0);
		TextView subTextView = new TextView(mContext);
		subTextView.setText(subTitleStr);
		subTextView.setTextColor(Color.parseColor("#66635f"));
		subTextView.getPaint().setTextSize(DensityUtil.dpTopx(mContext, 14.0F));
		subTextView.setLayoutParams(layoutParams1);
		return subTextView;
	}
}

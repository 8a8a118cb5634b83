/*
 * Bottom-sheet payment popup for one ProgramInfoData item: it shows the item name, price and cover
 * image, lets the user pick one of two pay options, and hands the choice to a PayResultListener.
 * The constructor inflates the layout and runs initView, initUI and initEvent in that order, since
 * the later two use views that initView looks up. Callers set data through updateData before
 * confirming, because onClick passes the stored mProgramInfoData to the listener.
 * showAudioListWindow dims the host window and dismiss undoes it, so the context given must be an
 * Activity.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 付款界面
 */
public class CompilationPayWindow extends PopupWindow implements View.OnClickListener, Constants {
	
	private Context mContext = null;
	private View mParentView = null;
	private View view = null;
	
	private ProgramInfoData mProgramInfoData = null;
	
	private TextView mGoodsPriceText = null;
	private TextView mCompilationNameText = null;
	private SimpleDraweeView mSimpleDraweeView = null;
	
	/** 支付宝view */
	private CheckBox mAliPayCheckBox = null;
	
	/** 微信pay view */
	private CheckBox mWeChatPayCheckBox = null;
	
	/** 支付按钮*/
	private Button mConfirmPayBtn = null;
	
	private CustomToast mCustomToast = null; 
	
	/** 微信支付布局 */
	private RelativeLayout mWeChatRelative = null;
	
	/** loading弹出框 */
	private Dialog mLoadingDialog = null;
	
	private PayResultListener mListener = null;
	
	public CompilationPayWindow(Context context, View parentView) {
		
		mContext = context;
		mParentView = parentView;
		view = LayoutInflater.from(mContext).inflate(R.layout.compilation_pay_window, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.enterBottom);
		
		mCustomToast = new CustomToast(mContext);
		
		initView();
		
		initUI();
		
		initEvent();
	}
	
	/**
	 * 更新弹出窗口数据
	 * @param programInfoData
	 */
	public void updateData(ProgramInfoData programInfoData) {
		
		// A null argument leaves the previous data and the views untouched.
		if (null != programInfoData) {
			
			mProgramInfoData = programInfoData;
			mCompilationNameText.setText(mProgramInfoData.getVideoName());
			mGoodsPriceText.setText("¥" + CommonUtil.getRealPrice(mProgramInfoData.getProductprice()));
			mConfirmPayBtn.setText(mContext.getString(R.string.confirm_the_payment) + CommonUtil.getRealPrice(mProgramInfoData.getProductprice()) + mContext.getString(R.string.money));
			
			String url = mProgramInfoData.getCompilationImage();
			// A null or empty image URL falls back to a fixed address; the URL then goes through
			// the CommonUtil encoders when it holds Chinese characters or spaces, the Chinese
			// check first.
			if ((null == url) || TextUtils.isEmpty(url)) {
				url = "http://images.example:4444/test.jpg";
			}
			// 判断url是否含有中文，有的话进行编码
			if (CommonUtil.isContainChinese(url)) {
				url = CommonUtil.charEncodeToUtf_8(url);
			}
			// 如果字符串url中含有空格，则进行utf_8编码
			if (url.contains(" ")) {
				url = CommonUtil.spaceToUtf8(url);
			}
			// Passing the current controller as the old one lets Fresco reuse it when the cover
			// changes between calls.
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(Uri.parse(url))
					.setTapToRetryEnabled(false)
					.setOldController(mSimpleDraweeView.getController())
					.build();
			// 重新布局并加载封面图
			mSimpleDraweeView.setController(controller);
			// An aspect ratio of 1 keeps the cover square, with height equal to width.
			mSimpleDraweeView.setAspectRatio(1);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initView() {
		
		mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.goods_icon);
		mWeChatRelative = (RelativeLayout) view.findViewById(R.id.wechat_relative);
		mCompilationNameText = (TextView) view.findViewById(R.id.compilation_name);
		mGoodsPriceText = (TextView) view.findViewById(R.id.goods_price_text);
		mAliPayCheckBox = (CheckBox) view.findViewById(R.id.alipay_checkbox);
		mWeChatPayCheckBox = (CheckBox) view.findViewById(R.id.wechat_checkbox);
		mConfirmPayBtn =  (Button) view.findViewById(R.id.confirm_pay_btn);
		
		// Alipay starts selected, so confirming without touching either box uses channel 2.
		mAliPayCheckBox.setChecked(true);
		mWeChatPayCheckBox.setChecked(false);
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
		
		mWeChatRelative.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initEvent() {
		
		mAliPayCheckBox.setOnClickListener(this);
		mWeChatPayCheckBox.setOnClickListener(this);
		mConfirmPayBtn.setOnClickListener(this);
	}
	
	/**
	 * 显示popupWindow
	 */
	public void showAudioListWindow() {
		
		if (!this.isShowing()) {
			
			showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
			
			// 设置窗口透明度为0.4
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			// Alpha 0.4 together with FLAG_DIM_BEHIND darkens the Activity behind the popup;
			// dismiss restores alpha 1 and clears the flag.
			lp.alpha = 0.4f;
			// 设置边暗
			((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			((Activity) mContext).getWindow().setAttributes(lp);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The two checkboxes act as a pair: checking one unchecks the other. A click on the box
		// that is already checked toggles it off, leaving neither checked, so getPayChannel then
		// returns -1.
		switch (v.getId()) {
			case R.id.alipay_checkbox:
				
				mWeChatPayCheckBox.setChecked(false);
				break;
				
			case R.id.wechat_checkbox:
				
				mAliPayCheckBox.setChecked(false);
				break;
				
			case R.id.confirm_pay_btn:
				
				// Nothing happens without a registered listener. getPayChannel is called twice,
				// but both calls see the same checkbox state, and the window is dismissed before
				// the callback runs.
				if (null != mListener) {
					// -1 表示未选择支付方式
					if (getPayChannel() != -1) {
						dismiss();
						mListener.onSurePay(mProgramInfoData, getPayChannel());
					}
		        }
				break;
		}
	}
	
	/**
	 * 获取支付渠道
	 * @return
	 */
	private int getPayChannel() {
		
		// Alipay is tested first, so it wins if both boxes are checked: 2 for Alipay, 1 for
		// WeChat, otherwise a toast asks for a method and -1 is returned.
		if (mAliPayCheckBox.isChecked()) {
			return 2;
		} else if (mWeChatPayCheckBox.isChecked()) {
			return 1;
		} else {
			mCustomToast.ShowToast(mContext.getString(R.string.select_pay_method));
		}
		return -1;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = 1f;
		((Activity) mContext).getWindow().setAttributes(lp);
		((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * 注册监听器
	 */
	public void setOnPayResultListener(PayResultListener listener) {
		mListener = listener;
	}
	
	public interface PayResultListener {
		/**
         * 确认支付回调
         */
        void onSurePay(ProgramInfoData programInfoData, int channel);
	}
}

/*
 * Reusable confirm and cancel dialog built as a DialogFragment. newInstant stores the context in a
 * static field and creates the instance; the setters only record title, message, button texts,
 * listeners and resource ids in fields, and their int overloads resolve strings through that
 * static context, so newInstant must come first. Nothing reaches the views until onActivityCreated
 * calls setViewData, after onCreateView has inflated the layout and found the views. Setters
 * therefore must run before the dialog is shown, or be followed by another setViewData call.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.LogU;
import com.mimelor.listenxiaoyustory.R;

/** 自定义提示对话框 */
public class CustomAskDialog extends DialogFragment {
    
    private static final String TAG = CustomAskDialog.class.getSimpleName();
    
    private View mRootView = null;
    
    /** 标题栏 */
    private TextView mTitleTv = null;
    /** 提示信息 */
    private TextView mMessageTv = null;
    /** 确定按钮 */
    private Button mPositiveBtn = null;
    /** 取消按钮 */
    private Button mNegativeBtn = null;
    /** 内容区域的图标 */
    private ImageView mContentIconIv = null;
    
    /** 标题 */
    private String mTitleStr = null;
    /** 提示信息 */
    private String mMessageStr = null;
    /** 确定按钮上的文字 */
    private String mPositiveStr = null;
    /** 取消按钮上的文字 */
    private String mNegativeStr = null;
    /** 标题栏背景 */
    private int mTopBackgroundResId = 0;
    /** 内容区域的图标资源id */
    private int mContentIconResId = 0;
    
    /** 确定按钮 */
    private View.OnClickListener mPositiveButtonClickListener = null;
    /** 取消按钮 */
    private View.OnClickListener mNegativeButtonClickListener = null;
    
    /** 上下文对象 */
    private static Context mContext = null;
    
    /**
     * 获取该对话框实例对象
     *
     */
    public static CustomAskDialog newInstant(Context context) {
        
        // The context goes into a static field shared by all instances and replaced on each call;
        // the int setters below read it.
        mContext = context;
        LogU.d("newInstant");
        Bundle args = new Bundle();
        
        CustomAskDialog dialog = new CustomAskDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置对话框样式(风格)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog, null, false);
        mTitleTv = (TextView) mRootView.findViewById(R.id.tv_dialog_title);
        mMessageTv = (TextView) mRootView.findViewById(R.id.tv_dialog_message);
        mPositiveBtn = (Button) mRootView.findViewById(R.id.btn_dialog_commit);
        mNegativeBtn = (Button) mRootView.findViewById(R.id.btn_dialog_cancel);
        mContentIconIv = (ImageView) mRootView.findViewById(R.id.iv_dialog_icon);
        
        // requestWindowFeature runs here, before DialogFragment sets the returned view as the
        // dialog content, after which the feature can no longer be requested.
        Dialog dialog = getDialog();
        
        // 不显示窗口标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 使对话框始终居于屏幕中间
        WindowManager.LayoutParams windowManger = dialog.getWindow().getAttributes();
        // Gravity and the fade animation are written back with setAttributes so the window picks
        // up the changed params.
        windowManger.gravity = Gravity.CENTER;
        windowManger.windowAnimations = R.style.Anim_fade;
        dialog.getWindow().setAttributes(windowManger);
        
        return mRootView;
    }
 
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        
        // 加载数据
        setViewData();
    }
    
    /**
     * 加载数据
     */
    public void setViewData() {
        
        // Requires onCreateView to have run, since it writes into the views found there. Null
        // strings show as empty text, and a null listener leaves the button with no click action.
        mTitleTv.setText(mTitleStr);
        mMessageTv.setText(mMessageStr);
        mPositiveBtn.setText(mPositiveStr);
        mNegativeBtn.setText(mNegativeStr);
        
        mPositiveBtn.setOnClickListener(mPositiveButtonClickListener);
        mNegativeBtn.setOnClickListener(mNegativeButtonClickListener);
        
        // 如果标题栏和内容Icon的资源ID有效(不为0),则加载
        if (0 != mTopBackgroundResId) {
            // A resource id of 0 means unset: the title keeps the background from its layout.
            mTitleTv.setBackgroundResource(mTopBackgroundResId);
        }
        
        if (0 != mContentIconResId) {
            // The icon is made visible only when an id was given; with setContentIcon(0) it keeps
            // the visibility the layout defines.
            mContentIconIv.setVisibility(View.VISIBLE);
            mContentIconIv.setImageResource(mContentIconResId);
        }
    }
    
    /**
     * 设置设对话框内容
     */
    public void setMessage(String message) {
        
        this.mMessageStr = message;
    }
    
    /**
     * 设置对话框内容
     */
    public void setMessage(int msgId) {
        
        // Resolved at once through the static context, so newInstant must have been called; a
        // change made after the dialog is shown appears only when setViewData runs again.
        mMessageStr = mContext.getResources().getString(msgId);
    }
    
    /**
     * 设置标题
     */
    public void setTitle(String titleStr) {
        
        this.mTitleStr = titleStr;
    }
    
    /**
     * 设置标题
     */
    public void setTitle(int titleId) {
        
        mTitleStr = mContext.getString(titleId);
    }
    
    /**
     * 设置确定按钮
     */
    public void setPositiveButton(String positiveStr , View.OnClickListener positiveButtonClickListener) {
        
        this.mPositiveStr = positiveStr;
        this.mPositiveButtonClickListener = positiveButtonClickListener;
    }
    
    /**
     * 设置确定按钮
     */
    public void setPositiveButton(int positiveId , View.OnClickListener positiveButtonClickListener) {
        
        // Like the other int overloads, the text is looked up now through the static context from
        // newInstant.
        mPositiveStr = mContext.getResources().getString(positiveId);
        this.mPositiveButtonClickListener  = positiveButtonClickListener;
    }
    
    /**
     * 设置取消按钮
     */
    public void setNegativeButton(String negativeStr , View.OnClickListener negativeButtonClickListener) {
        
        this.mNegativeStr = negativeStr;
        this.mNegativeButtonClickListener = negativeButtonClickListener;
    }
    
    /**
     * 设置取消按钮
     */
    public void setNegativeButton(int negativeId , View.OnClickListener negativeButtonClickListener) {
        
        mNegativeStr = mContext.getResources().getString(negativeId);
        this.mNegativeButtonClickListener = negativeButtonClickListener;
    }
    
    /**
     * 设置内容Icon
     * @param contentIconResId 资源ID
     */
    public void setContentIcon(int contentIconResId) {
        mContentIconResId = contentIconResId;
    }
    
    /**
     * 设置标题栏背景
     * @param Resource 资源ID
     */
    public void setTopBackground(int Resource) {
        mTopBackgroundResId = Resource;
    }
    
    public void setContentView(int layoutResID) {
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        
        // After dismiss both listeners are null, so showing this same instance again gives buttons
        // with no click action unless setPositiveButton and setNegativeButton are called first.
        if (null != mPositiveButtonClickListener) {
            mPositiveButtonClickListener = null;
        }
        if (null != mNegativeButtonClickListener) {
            mNegativeButtonClickListener = null;
        }
    }
    
    public void setGravity(int gravity) {
    }
}

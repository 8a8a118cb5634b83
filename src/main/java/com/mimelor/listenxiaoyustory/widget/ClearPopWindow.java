/*
 * Shows a full-screen popup with a spinning progress image, then closes itself and reports
 * completion with a toast. The constructor inflates the layout, sizes the window to the whole
 * screen and keeps the ImageView that the animation rotates. showPopupWindow toggles: when hidden
 * it shows the window centred over parent and starts the animation, whose end listener dismisses
 * the window and shows the toast; when already showing it dismisses the window instead.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mimelor.listenxiaoyustory.R;

/**
 * 清理缓存图标弹窗
 */
public class ClearPopWindow extends PopupWindow {
	
	private View conentView = null;
	
	/**圈形进度条*/
	private ImageView mProgressClear = null;
	
	private Context context = null;
    
    public ClearPopWindow(Activity context) {
    	this.context = context;
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        conentView = inflater.inflate(R.layout.popup_clear, null);
        
        // 设置弹窗的View
        setContentView(conentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        update();
        
        conentView.findViewById(R.id.icon_clear);
        
        this.setAnimationStyle(R.style.PopupAnimation1);
        
        mProgressClear = (ImageView)conentView.findViewById(R.id.progress);
        
        // Lets the content lay out under the status bar, so the full-screen window covers that
        // area as well.
        conentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }  
    
    /** 
     * 显示popupWindow
     *  
     */  
    public void showPopupWindow(View parent) {  
    	if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            startAnimation();
        } else {
            dismiss();
        }
    }  
    
    /**
     * 开始动画
     */
    private void startAnimation() {
    	ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mProgressClear, "rotation", 0f, 360f);  
    	rotationAnimator.setInterpolator(new LinearInterpolator());  
    	rotationAnimator.setDuration(1200);  
    	// A repeat count of 2 gives three passes in total, so 3 x 1200 ms = 3.6 s of rotation
    	// before onAnimationEnd dismisses the popup.
    	rotationAnimator.setRepeatCount(2);
    	rotationAnimator.addListener(new AnimatorListenerAdapter() {
    		
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			super.onAnimationEnd(animation);
    			dismiss();
    			Toast.makeText(context, R.string.clear_toast, Toast.LENGTH_SHORT).show();
    		}
		});
    	rotationAnimator.start(); 
    }
}

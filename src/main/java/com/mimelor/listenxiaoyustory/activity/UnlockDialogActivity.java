/*
 * Runs a two-character lock screen: initData draws two random characters from CodeUtil into
 * answerList in random order, CodeView draws them, and the user must type them into two
 * one-character boxes in that order. initData must run before initView, because initView hands
 * answerList to CodeView. Each text change and each delete key press calls testcursorPosition,
 * which moves focus to the first empty box and leaves only that box touch-focusable, so the boxes
 * fill one at a time. After each change, afterTextChanged compares both boxes with answerList; a
 * match finishes the activity and restarts the use and rest timers in SettingUtil.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.util.CodeUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.CodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏的activity
 */
public class UnlockDialogActivity extends Activity implements TextWatcher {

    /**
     * Static, so it is shared by every instance and outlives this activity; set false once
     * onCreate has built the screen, and true on the back-key exit and on a correct unlock.
     */
    public static boolean mIsFinish = true;//是否退出

    private CodeView mCodeView = null;
    private Button mResetBtn = null;
    private List<String> cHanZiList = null;//存放基本汉字符
    List<String> answerList = null;//选取的汉字符
    private EditText mEditText1 = null;
    private EditText mEditText2 = null;
    /**
     * Box order here sets the indexes that mCursorPosition and answerList positions refer to.
     */
    private List<EditText> mEt_group = null;
    private View.OnKeyListener mOnKeyListener = null;
    /**
     * Index of the box that holds the cursor; after testcursorPosition it is only 0 or 1.
     */
    public int mCursorPosition = 0;
    private InputMethodManager mInputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_dialog);
        initData();
        initView();
        initEvent();
        // Cleared only after the screen is fully built; the correct-answer path and the back key
        // set it back to true.
        mIsFinish = false;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        cHanZiList = new ArrayList<String>();
        answerList = new ArrayList<String>();

		/*
         * 第一个for循环是抽取符合*的个数
		 */
        for (int a = 0; a < 2; a++) {
            // Holds exactly two characters, so the loop below drains the list completely.
            cHanZiList.add(CodeUtil.getRandomJianHan(1));
        }

		/*
		 * 第二个循环是抽取结果个数
		 */
        for (int b = 0; b < 2; b++) {
            //下面这个是随机产生不重复的字符
            String ss = cHanZiList.get((int) (Math.random() * cHanZiList.size()));//在所有的汉字中随机选取一个汉字
            // Removing the pick prevents the second pass from choosing the same entry again.
            cHanZiList.remove(ss);
            answerList.add(ss);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mEditText1 = (EditText) findViewById(R.id.pass1);
        mEditText2 = (EditText) findViewById(R.id.pass2);
        mEt_group = new ArrayList<EditText>();
        mEt_group.add(mEditText1);
        mEt_group.add(mEditText2);
        mCodeView = (CodeView) findViewById(R.id.cv_hz);
        mCodeView.setCode(answerList);
        mResetBtn = (Button) findViewById(R.id.btn_reset);
        mResetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // initData builds new lists, so CodeView must be given the new answerList through
                // reSet.
                initData();
                // Clearing the boxes fires the text watchers, which put focus back on the first
                // box.
                mEditText1.setText("");
                mEditText2.setText("");
                mCodeView.reSet(answerList);
            }
        });

        mEditText1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText1.setSelection(0);
            }
        });

    }

    /**
     * 初始化事件
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initEvent() {

        /*
         * 删除键的事件
		 */
        mOnKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Recomputes the cursor box before deciding, because the key may come from a
                    // box other than the one last tracked.
                    testcursorPosition();
                    // Because testcursorPosition clamps 2 to 1, this test only passes when the
                    // cursor is in the second box.
                    if (UnlockDialogActivity.this.mCursorPosition != 2 && UnlockDialogActivity.this.mCursorPosition != 0) {
                        if (TextUtils.isEmpty(mEt_group.get(UnlockDialogActivity.this.mCursorPosition).getText().toString())) {
                            // When the second box is already empty, delete clears the first box.
                            // Example: boxes "A" and "", cursor 1, delete gives "" and "".
                            mEt_group.get(UnlockDialogActivity.this.mCursorPosition - 1).setText("");
                        }
                    }
                }
                // Returning false lets the box still handle the delete key in its usual way.
                return false;
            }
        };
        for (EditText mEt : mEt_group) {
            mEt.setOnKeyListener(mOnKeyListener);
            mEt.addTextChangedListener(this);
        }
    }

    /**
     * 当输入完成后被调用
     *
     * @param s      文字
     * @param start  改变的起始位置
     * @param before 被替换的文字数量
     * @param count  新文字数量
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The cursor box stands in for the box that changed, because only that box can take touch
        // focus.
        EditText mEditText = mEt_group.get(mCursorPosition);
        if (s.length() > 1) {
            CharSequence mStringText = s.toString().subSequence(0, 1);
            // Keeps only the first character; this setText fires this method again with length 1,
            // which takes no action here.
            mEditText.setText(mStringText);
            mEditText.setSelection(mStringText.length());
        }
        testcursorPosition();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 当输入编辑框内容改变后被调用
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {

        EditText mEdittext1 = mEt_group.get(0);
        EditText mEdittext2 = mEt_group.get(1);
        // Order matters: box 0 must match answerList[0] and box 1 must match answerList[1]. The
        // same characters in swapped order do not unlock.
        if (mEdittext1.getText().toString().equals(answerList.get(0)) && mEdittext2.getText().toString().equals(answerList.get(1))) {
            finish();
            mIsFinish = true;
            new CustomToast(UnlockDialogActivity.this).ShowToast(R.string.code_finish_content);
            SettingUtil.cleanAlreadyUseTime(this);//清空已使用时间
            SettingUtil.cleanAlreadyRestTime(this);//清空已休息时间
            SettingUtil.setBeginUseTime(this);//设置使用的开始时间
        }

    }

    /**
     * Can not perform this action after onSaveInstanceState(输入汉字之后再立即删除会出现)
     */
    public void testcursorPosition() {
        // Counts the leading non-empty boxes, which gives the index of the first empty one.
        // Examples: "A","" gives 1; "","B" gives 0; "A","B" gives 2, which is clamped to 1.
        mCursorPosition = 0;
        for (EditText mET : mEt_group) {
            // Every box is made focusable again so that requestFocus below can reach the target
            // box before setEditViewEnable locks the others.
            mET.setFocusableInTouchMode(true);
        }
        for (EditText mEdit : mEt_group) {
            if (TextUtils.isEmpty(mEdit.getText().toString())) {
                break;
            }
            mCursorPosition++;
        }
        if (mCursorPosition == 2) {
            mCursorPosition = 1;
        }
        EditText mEditText = mEt_group.get(mCursorPosition);//光标移动
        mEditText.requestFocus();
        // Puts the cursor after any existing character in the box.
        mEditText.setSelection(mEditText.getText().toString().length());
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager.isActive()) {
            // Toggles the soft keyboard only while the input method is active.
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        setEditViewEnable();

    }

    /**
     * 设置哪个可以跟系统交流
     */
    public void setEditViewEnable() {
        int currentFocus = 0;
        for (EditText mEt : mEt_group) {
            if (currentFocus != mCursorPosition) {
                // Only the box at mCursorPosition stays focusable by touch, so tapping another box
                // cannot move input there.
                mEt.setFocusableInTouchMode(false);
            }
            currentFocus++;
        }
    }

    /**
     * 当点击系统返回键的时候调用
     *
     * @param keyCode 键值
     * @param event   系统事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not return to an earlier screen. It closes this screen, marks it finished
            // and opens RestDialogActivity, and returning true consumes the key.
            onPause();
            finish();
            mIsFinish = true;
            startActivity(new Intent(UnlockDialogActivity.this, RestDialogActivity.class));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

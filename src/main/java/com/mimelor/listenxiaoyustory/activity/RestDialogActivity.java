/*
 * Blocking rest reminder: neither the back key nor a touch outside closes it. The unlock button
 * swaps it for UnlockDialogActivity, and the close button returns to MainActivity with EXIT_REST.
 * The static mIsFinish is set false in onCreate and true in onDestroy, so it shows whether the
 * screen is alive.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;

/**
 * 休息提醒的activity: shown when the use time runs out. It blocks the app until the child either
 * rests (the close button ends the app through MainActivity and starts the rest time) or a parent
 * unlocks it in UnlockDialogActivity.
 */
public class RestDialogActivity extends Activity implements View.OnClickListener, Constants {

    /**
     * Static, so MainActivity can read it; false while this screen is up, true once it is gone.
     */
    public static boolean mIsFinish = true;//是否退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_dialog);
        // Stops a touch outside the dialog-styled window from closing it.
        setFinishOnTouchOutside(false);
        findViewById(R.id.btn_unlock).setOnClickListener(this);
        findViewById(R.id.iv_rest_close).setOnClickListener(this);
        mIsFinish = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unlock:
                // The unlock screen's back key brings this screen back.
                startActivity(new Intent(this, UnlockDialogActivity.class));
                finish();
                break;

            case R.id.iv_rest_close:
                // MainActivity takes exitRest in onNewIntent: it starts the rest time and finishes.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(EXIT_REST, true);
                // CLEAR_TOP removes the screens above the running MainActivity, and SINGLE_TOP
                // reuses that instance instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Back does not leave the rest screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after either button, since both call finish.
        mIsFinish = true;
    }
}

/*
 * Shared screen skeleton: every subclass gets the one CustomToast singleton under several field
 * names. onResume reports a page-view event with whichever tag field a subclass filled first.
 * Subclasses supply the layout through setLayoutId and may override setStatus and the three init
 * hooks. The hooks run inside super.onCreate, before the subclass's own onCreate code.
 */
package com.mimelor.listenxiaoyustory;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.util.StatusUtil;

/**
 * Base of every screen. onCreate applies the status bar style, sets the layout from setLayoutId(),
 * fills the context and toast fields and then runs initData, initView and setListener, in that
 * order, so a subclass finds its data and views ready right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Umeng event sent on every onResume, with the page tag as its value.
     */
    private static final String PAGE_EVENT_ID = "page_view_event_id";

    protected Context mContext = null;
    /**
     * Both context fields hold the activity itself and stay null until onCreate reaches the point
     * where they are set. Code that runs earlier, such as setStatus, must use this directly.
     */
    protected Context context = null;

    /**
     * One toast helper under every name the screens use.
     */
    protected CustomToast mToast = null;
    protected CustomToast toast = null;
    protected CustomToast toastUtil = null;
    protected CustomToast mToastUtil = null;
    protected CustomToast customToast = null;
    protected CustomToast toaster = null;
    protected CustomToast toastHelper = null;

    /**
     * Page name for the analytics calls; each screen sets one of these after super.onCreate.
     */
    protected String mTag = null;
    /**
     * getPageTag checks the tag fields in declaration order, so mTag wins when several are set.
     */
    protected String tag = null;
    protected String logTag = null;
    protected String pageTag = null;
    protected String pageName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatus();
        // setLayoutId is called here, before the fields below are filled, so it must not rely on
        // them.
        setContentView(setLayoutId());

        mContext = this;
        context = this;
        // The application context keeps a toast alive after the screen finishes.
        mToast = CustomToast.getInstance(getApplicationContext());
        toast = mToast;
        toastUtil = mToast;
        mToastUtil = mToast;
        customToast = mToast;
        toaster = mToast;
        toastHelper = mToast;

        // initData runs first so that initView can show the loaded data, and setListener runs last
        // so that every view it wires already exists.
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses set their tag after super.onCreate returns, which is still before the first
        // onResume, so the tag is in place in time. When no tag is set, no event is sent.
        String page = getPageTag();
        if (page != null) {
            MobclickUtil.addMobclick(this, PAGE_EVENT_ID, "page", page);
        }
    }

    /**
     * The first page tag a subclass has set, or null.
     */
    private String getPageTag() {
        String[] tags = {mTag, tag, logTag, pageTag, pageName};
        for (String t : tags) {
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Default status bar: transparent, with the layout drawn beneath it and dark icons; the
     * layouts leave room for it themselves.
     */
    protected void setStatus() {
        StatusUtil.setUseStatusBarColor(this, 0x00000000, 0xFF000000);
        StatusUtil.setSystemStatus(this, true, true);
    }

    protected abstract int setLayoutId();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }
}

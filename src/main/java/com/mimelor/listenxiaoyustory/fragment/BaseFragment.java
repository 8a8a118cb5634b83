/*
 * Base for fragments whose subclass supplies the layout id and optional hooks, each called at a
 * fixed point in the lifecycle. initView and initListener run once the view is inflated, initData
 * runs after the activity is created, and onHide or onShow run when the hidden state changes.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.commontool.widget.CustomToast;

public abstract class BaseFragment extends Fragment {
    protected View rootView = null;
    protected CustomToast toast = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The toast takes the application context, so the fragment must be attached to an activity
        // here. rootView is set before the hooks run, so they can look up views in it.
        toast = CustomToast.getInstance(getActivity().getApplicationContext());
        initView();
        initListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
        super.onHiddenChanged(hidden);
    }

    protected abstract int getLayoutId();
    protected void initView(){}
    protected void initData(){}
    protected void initListener() {}

    public boolean dealTouchEvent(MotionEvent event) {
        return false;
    }

    protected void onHide(){}
    protected void onShow(){}
}

/*
 * Base for fragments: onCreateView runs fixed hooks around an abstract createView, and the host
 * activity is kept typed as BaseActivity.
 */
package com.pribevan.idongyang.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The tabs' base: runs getIntentData, builds the view with createView, then runs initViews,
 * addListeners and requestOnViewCreated in that order.
 */
public abstract class BaseFragment extends Fragment {

    public BaseActivity mBaseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other activity fails this cast when attaching.
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These run on every onCreateView, so a fragment whose view is recreated, as on returning
        // from the back stack, runs all of them again; initViews gets the view createView
        // returned.
        getIntentData();
        View view = createView(inflater, container, savedInstanceState);
        initViews(view);
        addListeners();
        requestOnViewCreated();
        return view;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void getIntentData() {
    }

    protected void initViews(View view) {
    }

    protected void addListeners() {
    }

    protected void requestOnViewCreated() {
    }

    public boolean listNull(List<?> list) {
        return list == null || list.isEmpty();
    }
}

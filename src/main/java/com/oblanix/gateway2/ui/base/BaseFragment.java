/*
 * Base fragment that keeps its hidden or shown state across recreation by saving isHidden() and
 * reapplying it in a transaction in onCreate. View setup runs in a fixed order through three
 * abstract hooks: createView builds the view, onViewCreated stores the host activity and then
 * calls initViews, and onActivityCreated calls loadData. onDestroy unregisters the fragment from
 * the default EventBus.
 */
package com.oblanix.gateway2.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 *
 */

public abstract class BaseFragment extends Fragment {


    /**
     * Set in onViewCreated, so it is available in initViews and loadData but not yet in
     * createView.
     */
    protected Activity activity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state, so the transaction runs only after
        // recreation.
        if (savedInstanceState != null) {
            //从记录中恢复Fragment的Hidden状态
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // Without this commit the restored hidden state would never be applied.
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //记录当前Fragment的 Hidden 状态数据
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container and saved state are not passed on; createView inflates from the inflater
        // alone.
        return createView(inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initViews so that subclasses can use activity in it.
        activity = getActivity();
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so loadData can rely on the views initViews has set up.
        loadData();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void loadData();

    protected abstract void initViews(View view);

}

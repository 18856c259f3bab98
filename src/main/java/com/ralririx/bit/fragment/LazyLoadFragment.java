/*
 * Base fragment that calls lazyLoad once, the first time it is both visible and has a view, and
 * reports visibility changes through onUserVisible. setUserVisibleHint and onViewCreated share the
 * firstLoad, loaded and rootView state, and either can run first.
 */
package com.ralririx.bit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {

    /**
     * True after onUserVisible(true) was last reported, so onUserVisible(false) fires only after a
     * matching true.
     */
    private boolean loaded;
    private View rootView;
    private boolean firstLoad;
    private boolean reuseView;

    private void resetState() {
        firstLoad = true;
        loaded = false;
        rootView = null;
        reuseView = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView is cleared only in onDestroy, so for a view recreated after onDestroyView this
        // block is skipped and super receives the earlier view, because reuseView stays true.
        if (this.rootView == null) {
            this.rootView = view;
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    lazyLoad();
                    firstLoad = false;
                }
                onUserVisible(true);
                loaded = true;
            }
        }
        super.onViewCreated(reuseView?this.rootView:view, savedInstanceState);
    }

    protected void onUserVisible(boolean visible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            // Before a view exists nothing is reported; onViewCreated checks the hint again once
            // the view arrives.
            return;
        }
        if (firstLoad && isVisibleToUser) {
            lazyLoad();
            firstLoad = false;
        }
        if (isVisibleToUser) {
            onUserVisible(true);
            loaded = true;
        } else if (loaded) {
            loaded = false;
            onUserVisible(false);
        }
    }

    protected void lazyLoad() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }
}

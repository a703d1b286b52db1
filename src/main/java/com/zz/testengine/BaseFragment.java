/*
 * Base for ViewPager pages that turns the framework's visible hint into paired page-start and
 * page-end calls and routes clicks to widgetClick. viewCreated holds the hint back until
 * onCreateView has run. pageShown remembers the last state reported, so each onPageStart is
 * matched by one onPageEnd before the next start. onDestroyView resets both flags, so a recreated
 * view starts fresh.
 */
package com.zz.testengine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ONU status and setting pages, which live in a ViewPager. onCreateView inflates
 * bindLayout(), then calls initView(root) and doBusiness(activity). Each later time the page is
 * swiped to, onPageStart runs; each time it is swiped away, onPageEnd runs. The page first shown
 * on opening does its initial work in initView, so it gets no onPageStart for that first showing.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only after initView and doBusiness have run, so hint changes that arrive earlier are
     * ignored.
     */
    private boolean viewCreated = false;
    /**
     * True while the page is the one on screen, from the point of view of onPageStart/onPageEnd.
     */
    private boolean pageShown = false;

    public abstract int bindLayout();

    public abstract void initView(View root);

    public abstract void widgetClick(View v);

    public abstract void doBusiness(Context mContext);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(bindLayout(), container, false);
        initView(root);
        doBusiness(getActivity());
        viewCreated = true;
        // Taking the current hint here is why the page visible at creation gets no onPageStart: a
        // later true hint finds pageShown already true.
        pageShown = getUserVisibleHint();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        pageShown = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is nothing to start or stop.
        if (!viewCreated) {
            return;
        }
        // Only changes fire: a repeated true or repeated false hint calls nothing.
        if (isVisibleToUser && !pageShown) {
            pageShown = true;
            onPageStart();
        } else if (!isVisibleToUser && pageShown) {
            pageShown = false;
            onPageEnd();
        }
    }

    /**
     * The page has come on screen. Does nothing here.
     */
    public void onPageStart() {
    }

    /**
     * The page has left the screen. Does nothing here.
     */
    public void onPageEnd() {
    }

    /**
     * Views given this fragment as their click listener are passed to widgetClick.
     */
    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}

// Stand-in for com.monke.basemvplib.LazyFragment (MVP base library, not served by any registry).
// Hosts are ViewPager2 pages, which never call setUserVisibleHint: the page shown is the resumed one,
// so visibility follows onResume/onPause and the user-visible hint is kept in step from there.
package com.monke.basemvplib;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class LazyFragment<T extends IPresenter> extends RxFragment implements IView {
    private static final long FAST_CLICK_INTERVAL = 500;

    /** Public: read from other classes. */
    public T mPresenter;

    /** True while this page is the one shown. */
    protected boolean isVisibleToUser;

    /** Whether lazyInitData has run for the current view. */
    private boolean isDataInitialized;

    private long lastClickTime;
    private int clickCount;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public abstract T initInjector();

    /** Runs once, the first time the page is shown after its view exists. */
    public abstract void lazyInitData();

    /** Runs on each later show. */
    public void onUserVisible() {
    }

    /** Runs on each hide after the first show. */
    public void onUserInvisible() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initInjector();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        setUserVisibleHint(true);
        if (!isDataInitialized) {
            isDataInitialized = true;
            lazyInitData();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        isVisibleToUser = false;
        super.onPause();
        setUserVisibleHint(false);
        if (isDataInitialized) {
            onUserInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view needs its own first-show initialisation.
        isDataInitialized = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /** True on the times-th click of a quick consecutive run; the run then starts over. */
    public boolean fastClick(int times) {
        long now = SystemClock.elapsedRealtime();
        clickCount = now - lastClickTime < FAST_CLICK_INTERVAL ? clickCount + 1 : 1;
        lastClickTime = now;
        if (clickCount >= times) {
            clickCount = 0;
            return true;
        }
        return false;
    }
}

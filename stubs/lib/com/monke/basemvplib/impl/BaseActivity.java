// Stand-in for com.monke.basemvplib.impl.BaseActivity (MVP base library, not served by any registry).
package com.monke.basemvplib.impl;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.monke.basemvplib.IPresenter;
import com.monke.basemvplib.IView;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public abstract class BaseActivity<T extends IPresenter> extends RxAppCompatActivity implements IView {
    /** Clicks closer together than this count as one quick run. */
    private static final long FAST_CLICK_INTERVAL = 500;

    public T mPresenter;

    private long lastClickTime;
    private int clickCount;

    protected abstract T initInjector();

    /** Called before setContentView; implementations may set window flags here. */
    protected abstract int getLayoutResId();

    /** Called after setContentView, with the presenter attached. */
    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initInjector();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        setContentView(getLayoutResId());
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /** Colours the status bar; 0 leaves it transparent. */
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** True when this click repeats the previous one too quickly (debounce). */
    public boolean fastClick() {
        return fastClick(2);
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

    public Context getContext() {
        return this;
    }
}

// Stand-in for com.monke.basemvplib.impl.BasePresenterImpl (MVP base library, not served by any registry).
package com.monke.basemvplib.impl;

import com.monke.basemvplib.IPresenter;
import com.monke.basemvplib.IView;

public abstract class BasePresenterImpl<T extends IView> implements IPresenter {
    /** Public: helper classes in other packages read it. */
    public T mView;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(IView iView) {
        mView = (T) iView;
    }

    @Override
    public void detachView() {
    }
}

// Stand-in for com.monke.basemvplib.IPresenter (MVP base library, not served by any registry).
package com.monke.basemvplib;

public interface IPresenter {
    void attachView(IView iView);

    void detachView();
}

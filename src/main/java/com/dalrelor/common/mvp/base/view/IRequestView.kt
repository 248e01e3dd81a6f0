package com.dalrelor.common.mvp.base.view

import com.monke.basemvplib.IView

/**
 * 请求结果回调
 */
interface IRequestView: IView {

    /**
     *  开始请求
     */
    fun requestNetworkStart()

    /**
     *  请求成功
     */
    fun requestNetworkSuccess(msg: String)

    /**
     *  请求失败
     */
    fun requestNetworkError(msg: String)
}

/*
 * Declares the presenter and lazy-fragment view pair for network settings: one setter both saves
 * and deletes, chosen by a flag, and the view gets read, save and delete results on separate
 * callbacks.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * 网络设置
 */
interface FragmentNetSettingContract {

    abstract class FragmentNetSettingPresenter: BasePresenterImpl<FragmentNetSettingView>(){
        abstract fun getNetInfo()
        /**
         * delete defaults to false, so callers that leave it out save; overrides cannot redeclare
         * this default.
         */
        abstract fun setNetInfo(netInfoData: NetInfoData, delete: Boolean = false)
    }

    abstract class FragmentNetSettingView: LazyFragment<FragmentNetSettingPresenter>() , IRequestView{
        abstract fun onNetInfo(netInfoData: NetInfoData)
        abstract fun saveApnInfo(netInfoData: NetInfoData)
        /**
         * Receives the NetInfoData that was removed when setNetInfo runs with delete set to true.
         */
        abstract fun deleteSuccess(netInfoData: NetInfoData)
    }
}

/*
 * Declares the presenter and lazy-fragment view pair for device info and storage purpose. Both
 * presenter calls only read, and each has its own view callback: getBaseInfo leads to onGetInfo
 * and getStoragePurposeInfo to onStoragePurposeInfo.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.BaseInfoData
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentInfoContract
 */
interface FragmentInfoContract {

    abstract class FragmentInfoPresenter: BasePresenterImpl<FragmentInfoView>() {
        abstract fun getBaseInfo()
        /**
         * Same name and StorageParam callback as in the disk setting contract, but read only here.
         */
        abstract fun getStoragePurposeInfo()
    }

    abstract class FragmentInfoView: LazyFragment<FragmentInfoPresenter>(), IRequestView {

        /**
         * 获取设备信息
         */
        abstract fun onGetInfo(data: BaseInfoData)

        /**
         * 录制用途信息
         */
        abstract fun onStoragePurposeInfo(data: StorageParam)
    }
}

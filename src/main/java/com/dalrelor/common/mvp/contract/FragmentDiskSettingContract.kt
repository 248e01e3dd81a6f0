/*
 * Declares the presenter and lazy-fragment view pair for camera enable flags, storage purpose and
 * disks. The presenter reads and changes the first two, reads disk info and formats a disk; reads
 * return through the view's callbacks and other outcomes through IRequestView.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.DiskInfoList
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentDiskSettingContract
 */
interface FragmentDiskSettingContract {

    abstract class FragmentDiskSettingPresenter: BasePresenterImpl<FragmentDiskSettingView>() {
        abstract fun getCameraEnable()

        /**
         * Sends the whole enable list, not a single camera.
         */
        abstract fun changeCameraEnable(cameraEnableList: CameraEnableList)

        abstract fun setStoragePurpose(storageParam: StorageParam)

        /**
         * Answered through onStoragePurposeInfo.
         */
        abstract fun getStoragePurposeInfo()

        abstract fun getDiskInfo()

        /**
         * No result callback is declared for formatting, so only IRequestView reports its outcome.
         */
        abstract fun formatDisk(formatDiskParams: FormatDiskParams)
    }

    abstract class FragmentDiskSettingView: LazyFragment<FragmentDiskSettingPresenter>(), IRequestView {

        abstract fun onCameraEnableList(cameraEnableList: CameraEnableList)

        abstract fun onStoragePurposeInfo(data: StorageParam)

        abstract fun onDiskInfo(diskInfoList: DiskInfoList)
    }
}

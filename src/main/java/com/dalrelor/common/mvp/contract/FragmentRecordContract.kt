/*
 * Joins an abstract presenter and an abstract lazy fragment view for searching and exporting
 * video, each naming the other as its generic type argument. Searches, exports and export-status
 * queries return nothing from the presenter. The view's three callbacks take SearchVideoResult,
 * NormalResult and VideoExportStatus.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.ExportVideoParams
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.bean.SearchVideoParams
import com.dalrelor.common.bean.SearchVideoResult
import com.dalrelor.common.bean.VideoExportStatus
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentRecordContract {

    abstract class FragmentRecordPresenter : BasePresenterImpl<FragmentRecordView>() {

        //set ---------------------------------------------------------

        abstract fun exportVideo(data: ExportVideoParams)

        abstract fun searchVideo(data: SearchVideoParams)

        abstract fun queryExportStatus()

        abstract fun setExportStatus(status: Int)

        /**
         * Takes the date as three separate integers, and the contract sets no range on them.
         */
        abstract fun showSearchVideoDialog(year: Int, month: Int, day: Int)

        // ext ---------

        abstract fun hasAlarmTypeList(): Boolean

        abstract fun queryAlarmTypeList()
    }

    abstract class FragmentRecordView : LazyFragment<FragmentRecordPresenter>(), IRequestView {

        abstract fun onExportVideo(result: NormalResult<*>)

        abstract fun onSearchVideo(result: SearchVideoResult)

        abstract fun onQueryExportStatus(result: VideoExportStatus)
    }
}

/*
 * Declares the presenter and lazy-fragment view pair for a face list: the presenter queries with
 * QueryPersonParams and deletes with UpdateFaceParams, and the view gets both the list and delete
 * results back.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.QueryPersonParams
import com.dalrelor.common.bean.QueryPersonResult
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentFaceListContract
 */
interface FragmentFaceListContract {

    abstract class FragmentFaceListPresenter: BasePresenterImpl<FragmentFaceListView>() {
        abstract fun getFaceList(queryParam: QueryPersonParams)
        abstract fun deleteFace(updateFaceParams: UpdateFaceParams)
    }

    abstract class FragmentFaceListView: LazyFragment<FragmentFaceListPresenter>(), IRequestView {
        /**
         * Passes the query params back with the result, so the view can tell which query the data
         * answers.
         */
        abstract fun onGetFaceList(queryParam: QueryPersonParams, faceListData: QueryPersonResult)
        /**
         * Echoes the delete params so the view can find and remove the matching entry.
         */
        abstract fun onDeleteSuccess(updateFaceParams: UpdateFaceParams)
    }
}

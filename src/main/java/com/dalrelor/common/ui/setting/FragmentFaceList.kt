/*
 * Shows a paged, pull-to-refresh list of stored faces fetched through the presenter, with each row
 * decoding a Base64 image and offering deletion after a confirmation dialog. One shared
 * QueryPersonParams carries the paging state: first visibility and pull-to-refresh reset begin to
 * 0, load-more increments it, and onGetFaceList clears the list only when begin is 0. faceList is
 * the same list the adapter wraps, so mutating it and calling notifyDataSetChanged redraws the
 * rows. lazyInitData must run before any result arrives, because it creates faceAdapter.
 */
package com.dalrelor.common.ui.setting

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.bean.DriverData
import com.dalrelor.common.bean.PersonData
import com.dalrelor.common.bean.QueryPersonParams
import com.dalrelor.common.bean.QueryPersonResult
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.mvp.contract.FragmentFaceListContract
import com.dalrelor.common.mvp.presenterImpl.FragmentFaceListPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_face_list.view.*

class FragmentFaceList :
    FragmentFaceListContract.FragmentFaceListView() {

    private val TAG = "FragmentFaceList"

    // begin advances by one per load-more, not by size; size is also the page length that each
    // result is compared against to detect the last page.
    private val params = QueryPersonParams(begin = 0, size = 10)
    private val faceList = mutableListOf<PersonData>()
    // Assigned only in lazyInitData, so a list or delete result arriving earlier would throw
    // UninitializedPropertyAccessException.
    private lateinit var faceAdapter: FaceAdapter

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        // The swipe spinner is stopped on every result so a pull-to-refresh never stays spinning;
        // a non-empty message becomes a toast, which hides the loading dialog as well.
        view!!.swipeRefresh.isRefreshing = false
        if(msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        // Errors stop the spinner the same way as successes, so a failed refresh does not leave it
        // spinning.
        view!!.swipeRefresh.isRefreshing = false
        if(msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    //第一次加载，以及加载后对应设置请求参数，然后请求数据
    override fun onUserVisible() {
        // Resetting begin to 0 makes onGetFaceList replace the list instead of appending to it.
        params.begin = 0
        mPresenter?.getFaceList(params)
    }

    final override fun initInjector(): FragmentFaceListContract.FragmentFaceListPresenter =
        FragmentFaceListPresenterImpl()

    final override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View =
        inflater!!.inflate(R.layout.fragment_face_list, container, false)

    override fun lazyInitData() {
        Log.d(TAG,"$TAG lazyInitData")

        view!!.rlvFace.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false

            // The adapter holds faceList itself rather than a copy of it, so later clear, addAll
            // and remove calls on faceList are what it displays.
            faceAdapter = FaceAdapter(faceList)

            faceAdapter.setOnLoadMoreListener({
                // For example, after the first page (begin 0) the first load-more requests begin
                // 1, and the next requests begin 2.
                params.begin++
                mPresenter?.getFaceList(params)
            }, view!!.rlvFace)

            adapter = faceAdapter
        }

        view!!.swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white) // 设置圆圈的背景
        view!!.swipeRefresh.setColorSchemeResources(R.color.colorPrimary) // 设置圆圈的颜色
        view!!.swipeRefresh.setOnRefreshListener {
            params.begin = 0
            mPresenter?.getFaceList(params)
        }

        // Issues the first fetch once the list and refresh listeners are wired.
        onUserVisible()
    }

    override fun onGetFaceList(params: QueryPersonParams, data: QueryPersonResult) {
        // Only a first-page result wipes the rows; any later page is appended below them.
        if (params.begin == 0) faceList.clear()

        faceList.addAll(data.driverList)
        faceAdapter.notifyDataSetChanged()

        // With size 10, a page of 7 rows ends paging; a full page of 10 re-enables load-more even
        // if the next page turns out empty.
        if (data.driverList.size < params.size) {
            faceAdapter.loadMoreEnd()
        } else {
            faceAdapter.setEnableLoadMore(true)
            faceAdapter.loadMoreComplete()
        }
    }

    override fun onDeleteSuccess(params: UpdateFaceParams) {
        faceList.find {
            // Only the first entry of the delete request is matched; the presenter is expected to
            // echo the params it sent.
            it.faceID == params.driverList[0].faceID
        }.also {
            it?.let { faceList.remove(it) }
            // Runs even when no row matched, so the list is redrawn unchanged in that case.
            faceAdapter.notifyDataSetChanged()
        }
    }

    inner class FaceAdapter(data: MutableList<PersonData>) :
        BaseQuickAdapter<PersonData, BaseViewHolder>(R.layout.item_face_list, data) {
        override fun convert(helper: BaseViewHolder?, item: PersonData?) {
            try {
                // Missing or malformed Base64 throws and is caught below, so the row still shows
                // its name and id; bytes that are not an image give a null bitmap.
                val data = Base64.decode(item?.imageData, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                helper?.setImageBitmap(R.id.ivFace, bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            helper?.setText(R.id.tvFaceName, item?.driverName)
            helper?.setText(R.id.tvFaceId, item?.faceID)
            // The listener is reset on every bind, so a recycled row always deletes the item it
            // currently shows.
            helper?.getView<Button>(R.id.btnDelete)?.setOnClickListener {
                ToastDialog(requireContext()).apply {
                    setContent(getString(R.string.please_ensure_to_delete_face))
                    setNegativeButton(getString(R.string.cancel)) { dismiss() }
                    setPositiveButton(getString(R.string.confirm)) {
                        dismiss()
                        // Only the faceID is sent; the row disappears only when the presenter
                        // later calls onDeleteSuccess.
                        mPresenter?.deleteFace(
                            UpdateFaceParams(
                                2, 1,
                                listOf(
                                    DriverData(
                                        faceID = item?.faceID
                                    )
                                )
                            )
                        )
                    }
                }.show()
            }
        }
    }
}

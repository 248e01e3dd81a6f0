/*
 * Presenter for the video screen: it fetches the video list, starts and stops streams, and builds
 * a SurfaceView sized to the selected stream's resolution. addVideoView finds the stream by id in
 * HeartbeatManager's stream list and resolves its resolution through the resolution map. It stores
 * the result in resolutionPoint, which getResolution returns afterwards. Sizing reads the
 * container's measured size, so the container should be laid out before addVideoView is called.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dalrelor.common.R
import com.dalrelor.common.bean.StartVideoData
import com.dalrelor.common.bean.StopVideoData
import com.dalrelor.common.bean.StreamData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentVideoContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentVideoPresenterImpl : FragmentVideoContract.FragmentVideoPresenter() {
    /**
     * Last resolved video size. It is null until setMainStream first runs, and it is kept across
     * calls.
     */
    private var resolutionPoint: Point? = null

    override fun getResolution(): Point? {
        return resolutionPoint
    }

    override fun addVideoView(flContainer: FrameLayout, data: VideoInfoData): SurfaceView {
        // With no stream matching data.id, resolutionPoint keeps whatever value an earlier call
        // left.
        val mainStream = HeartbeatManager.getStreamList()?.firstOrNull { it.ID == data.id }
        if (mainStream != null) {
            setMainStream(mainStream)
        }
        val surfaceView = SurfaceView(mView.getContext())
        // When no resolution is known, no layout params are set and the surface gets the
        // container's default layout.
        resolutionPoint?.let {
            val width = it.x
            val height = it.y
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // fit the video aspect ratio inside the container
            var parentWidth = flContainer.measuredWidth.toFloat()
            var parentHeight = flContainer.measuredHeight.toFloat()
            val dim = width.toFloat() / height
            // The video keeps its aspect ratio and fits inside the container. A 1080x1920
            // container with 1280x720 video has ratio 0.5625 < 1.777, so the height becomes
            // 1080/1.777 = 607. A 2400x1080 container gives width 1080*1.777 = 1920. An unmeasured
            // 0x0 container yields NaN, takes the else branch and ends at 0x0.
            if (parentWidth / parentHeight > dim) {
                parentWidth = parentHeight * dim
            } else {
                parentHeight = parentWidth / dim
            }
            layoutParams.width = parentWidth.toInt()
            layoutParams.height = parentHeight.toInt()
            layoutParams.gravity = Gravity.CENTER
            surfaceView.layoutParams = layoutParams
        }
        // The surface goes into the media-overlay layer, so it draws above the window's ordinary
        // SurfaceViews.
        surfaceView.setZOrderMediaOverlay(true)
        // The container is cleared so it holds only one video surface at a time.
        flContainer.removeAllViews()
        flContainer.addView(surfaceView)
        return surfaceView
    }

    private fun setMainStream(streamData: StreamData) {
        // The stream is matched to a resolution entry by its resolution field, and the entry's
        // width and hight are converted to Int.
        val resolutionData =
            HeartbeatManager.getResolutionMap()?.firstOrNull { it.resolution == streamData.resolution }
        if (resolutionData != null) {
            resolutionPoint = Point(resolutionData.width.toInt(), resolutionData.hight.toInt())
        }
        // The 1280x720 default applies only when no resolution has ever been resolved; otherwise
        // the previous value stays.
        if (resolutionPoint == null) { // default resolution
            resolutionPoint = Point(1280, 720)
        }
        Log.d("TAG", "Resolution: $resolutionPoint")
    }

    override fun getVideoList() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getVideoList()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetVideoData(it)
            }) {
                ErrorHandler.handle(it, mView.requireContext(), "getVideoList")
                // Unlike the other calls, a failure here also reaches the view through
                // requestNetworkError with an empty message.
                mView.requestNetworkError("")
            }
    }

    override fun startVideo(data: StartVideoData) {
        // startVideo and stopVideo do not call requestNetworkStart; they only report the outcome,
        // where status 0 means success.
        RetrofitHelper.api.startVideo(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }) {
                ErrorHandler.handle(it, mView.requireContext(), "startVideo")
            }
    }

    override fun stopVideo(data: StopVideoData) {
        RetrofitHelper.api.stopVideo(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }) {
                ErrorHandler.handle(it, mView.requireContext(), "stopVideo")
            }
    }

}

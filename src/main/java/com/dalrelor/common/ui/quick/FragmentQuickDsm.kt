/*
 * Plays the live DSM camera stream and lets the user submit a DSM calculation through the
 * presenter. The submit button only appears after the video reports a successful start, and it is
 * hidden again when the fragment goes out of view. The camera is looked up through
 * HeartbeatManager and cached. Its resolution sizes both the video view and the head overlay
 * image. lazyInitData wires the button, then starts playback twice: once through the delayed
 * onUserVisible path and once through initVideo's auto start.
 */
package com.dalrelor.common.ui.quick

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalrelor.common.R
import com.dalrelor.common.bean.DsmInstallModeParams
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentDsmContract
import com.dalrelor.common.mvp.presenterImpl.FragmentDsmPresenterImpl
import com.dalrelor.common.util.getDp
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.MyVideoView

class FragmentQuickDsm : FragmentDsmContract.FragmentDsmView() {
    private val TAG: String = "FragmentQuickDsm"
    private val dsmCameraName = "DSM"
    private val defaultDsmCameraId = 1
    /**
     * Cached camera info; while it is still null, each initVideoParams call retries the lookup.
     */
    private var videoInfoData: VideoInfoData? = null

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }
    override fun onUserVisible() {
        // Posted to the video view's queue 200 ms later. It re-resolves the camera and size, then
        // starts playback.
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.postDelayed({
            initVideoParams()
            view?.findViewById<MyVideoView>(R.id.myVideoView)?.startVideo {
                // The start callback's flag decides whether submit becomes visible; a failed start
                // leaves it hidden.
                if (it) view?.findViewById<Button>(R.id.btnSubmit)?.visibility = View.VISIBLE
            }
        }, 200)
    }

    override fun onUserInvisible() {
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
        // Hiding here means submit reappears only after the next successful start.
        view?.findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
    }

    override fun onGetInstallMode(dsmInstallModeParams: DsmInstallModeParams) {

    }

    override fun onGetSpeed(data: SpeedData?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback before releasing the player.
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.releaseVideo()
        Log.d(TAG, "$TAG onDestroy hashCode:${hashCode()}")
    }

    override fun initInjector(): FragmentDsmContract.FragmentDsmPresenter = FragmentDsmPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_quick_dsm, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData hashCode:${hashCode()}")
        view?.findViewById<Button>(R.id.btnSubmit)?.setOnClickListener {
            mPresenter?.calcDsm()
        }
        
        onUserVisible()
        initVideo()
    }

    private fun initVideo() {
        initVideoParams()
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.setShowPlayerController(false)
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.autoStartVideo {
            if (it) view?.findViewById<Button>(R.id.btnSubmit)?.visibility = View.VISIBLE
        }
    }

    private fun initVideoParams() {
        if (videoInfoData == null) {
            // Looks the camera up by name first, then falls back to id 1 when no camera matches
            // that name.
            videoInfoData = HeartbeatManager.getVideoInfoByName(dsmCameraName)
        }

        if (videoInfoData == null) {
            videoInfoData = HeartbeatManager.getVideoInfoById(defaultDsmCameraId)
        }
        videoInfoData?.let { videoInfoData ->
            view?.findViewById<MyVideoView>(R.id.myVideoView)?.setCameraId(videoInfoData.id)
            val resolution = HeartbeatManager.getResolution(videoInfoData.id)
            if (resolution != null) {
                Log.d("TAG", "initVideoParams: ${resolution.width} * ${resolution.hight}")
                // Does nothing when HeartbeatManager has no resolution for the camera, leaving the
                // video and overlay at their current size.
                view?.findViewById<MyVideoView>(R.id.myVideoView)?.changeSize(resolution.width, resolution.hight)
                changeImageHeadSize(resolution.width, resolution.hight)
            }
        }
    }

    // Sizes the head overlay to the video's shown height; when the video is narrower
    // than the container it is scaled to the width and the overlay moves down accordingly.
    private fun changeImageHeadSize(sPreviewWidth: Int, sPreviewHeight: Int) {
        view?.findViewById<RelativeLayout>(R.id.rlContainer)?.let {
            val mViewW: Float = it.width.toFloat()
            val mViewH: Float = it.height.toFloat()
            var topMargin = getDp(20f)
            // Example: a 1280x720 preview gives a ratio of 1.78. In an 800x600 container, 1.33 is
            // not greater than 1.78, so newH = 800/1.78 = 450 and topMargin = getDp(20f) + 150. In
            // a 1200x600 container, 2.0 is greater than 1.78, so newH stays 600 and topMargin
            // stays getDp(20f).
            val mAspectRatio = sPreviewWidth / sPreviewHeight.toFloat()
            var newH: Float = mViewH
            if (!(mViewW / mViewH > mAspectRatio)) {
                newH = mViewW / mAspectRatio
                topMargin = topMargin + it.height - newH
            }
            view?.apply {
                findViewById<ImageView>(R.id.ivHead).let {
                    // Only RelativeLayout params get resized and shown; with any other params the
                    // overlay is left untouched.
                    if (it.layoutParams is RelativeLayout.LayoutParams) {
                        // The overlay is a square of three fifths of the shown video height, so
                        // 450 gives 270.
                        val size = newH * 3 / 5
                        it.layoutParams.width = size.toInt()
                        it.layoutParams.height = size.toInt()
                        (it.layoutParams as RelativeLayout.LayoutParams).topMargin = topMargin.toInt()
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}

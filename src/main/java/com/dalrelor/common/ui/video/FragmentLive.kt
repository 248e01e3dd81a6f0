/*
 * The fragment asks its presenter for the camera list once its data is first loaded, and
 * onGetVideoData refills the list shown by the adapter. At most one camera view sits in the
 * full-screen container at a time: fullScreenView records it, and exitFullScreen puts it back
 * before another view may enter. Playback is stopped whenever the fragment leaves the user's sight
 * and is released when the fragment is destroyed.
 */
package com.dalrelor.common.ui.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.adapter.VideoAdapter
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.bean.VideoInfoList
import com.dalrelor.common.mvp.contract.FragmentVideoContract
import com.dalrelor.common.mvp.presenterImpl.FragmentVideoPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.MyVideoView
import kotlinx.android.synthetic.main.fragment_live.*

/**
 * 实时视频：设备的摄像头列表，每行一个 MyVideoView，点击播放；全屏按钮把画面移到全屏容器。
 */
class FragmentLive : FragmentVideoContract.FragmentVideoView() {
    // onGetVideoData clears and refills this same list, then notifies the adapter, so the list is
    // never replaced.
    private val videoList = arrayListOf<VideoInfoData>()
    private val videoAdapter = VideoAdapter(videoList)
    // The view now shown in flFullScreen, or null when none is.
    private var fullScreenView: MyVideoView? = null

    override fun initInjector(): FragmentVideoContract.FragmentVideoPresenter = FragmentVideoPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_live, container, false)
    }

    override fun lazyInitData() {
        rlvVideo.layoutManager = LinearLayoutManager(context)
        rlvVideo.adapter = videoAdapter
        // A tap on a view already full screen exits. A tap on any other view first moves the
        // current one back, so the container never holds two views.
        videoAdapter.setOnFullScreenListener { _, view ->
            if (view.isFullScreen()) exitFullScreen() else {
                exitFullScreen()
                view.enterFullScreen(flFullScreen)
                flFullScreen.visibility = View.VISIBLE
                ivExitFullScreen.visibility = View.VISIBLE
                fullScreenView = view
            }
        }
        ivExitFullScreen.setOnClickListener { exitFullScreen() }
        mPresenter.getVideoList()
    }

    // This also works with nothing in full screen; then it only hides the container and the exit
    // button.
    private fun exitFullScreen() {
        fullScreenView?.exitFullScreen(flFullScreen)
        fullScreenView = null
        flFullScreen?.visibility = View.GONE
        ivExitFullScreen?.visibility = View.GONE
    }

    override fun onUserInvisible() {
        videoAdapter.stopVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoAdapter.releaseVideo()
    }

    override fun onGetVideoData(list: VideoInfoList) {
        videoList.clear()
        videoList.addAll(list.list)
        videoAdapter.notifyDataSetChanged()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    // An empty message hides the loading dialog. A non-empty one is shown as a toast, and the
    // dialog is left as it is.
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }
}

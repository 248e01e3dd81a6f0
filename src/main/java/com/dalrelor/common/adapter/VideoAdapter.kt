/*
 * Shows one row per VideoInfoData, with a title, a full-screen button and a MyVideoView, and keeps
 * the bound video views in a list. That list lets stopVideo, startVideo and releaseVideo act on
 * every tracked view at once. Item types 1 and 2 share the same layout. The full-screen callback
 * is set by the host through setOnFullScreenListener and gets the item with its view.
 */
package com.dalrelor.common.adapter

import android.widget.ImageView
import com.dalrelor.common.R
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.widget.MyVideoView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoAdapter(data:MutableList<VideoInfoData>):BaseMultiItemQuickAdapter<VideoInfoData, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_jt1078_video_list)
        addItemType(2, R.layout.item_jt1078_video_list)
    }

    /**
     * Does nothing until setOnFullScreenListener replaces it, so a tap before then is ignored.
     */
    private var fullScreenListener:((VideoInfoData,MyVideoView)->Unit) = {info,view->
    }

    fun setOnFullScreenListener(listener:(VideoInfoData,MyVideoView)->Unit){
        this.fullScreenListener = listener
    }

    private val jt1078videoViewList = arrayListOf<MyVideoView>()

    override fun convert(helper: BaseViewHolder?, item: VideoInfoData?) {
        helper?.apply {
            // Holders are never recycled, so each bound MyVideoView stays tied to its own camera
            // rather than being reused for another row.
            setIsRecyclable(false)
            setText(R.id.tvTitle,item?.name)
            getView<ImageView>(R.id.ivFullScreen).setOnClickListener {
                fullScreenListener(item!!,getView<MyVideoView>(R.id.myVideoView))
            }
            getView<MyVideoView>(R.id.myVideoView).setCameraId(item?.id ?:0)
            // Each bind keeps one view per camera id here, and only releaseVideo empties the list.
            val videoView = getView<MyVideoView>(R.id.myVideoView)
            val cameraId = item?.id ?: 0
            videoView.setTag(R.id.myVideoView, cameraId)
            // Another view already tagged with this camera id is released before its entry is
            // dropped, so the camera is not left playing in a view that is no longer tracked.
            jt1078videoViewList.filter { it !== videoView && it.getTag(R.id.myVideoView) == cameraId }
                .forEach { it.releaseVideo() }
            // This also removes the current view if it was already tracked, and the next line adds
            // it back once. For example, rebinding camera 3 in the same view leaves one entry for
            // camera 3.
            jt1078videoViewList.removeAll { it.getTag(R.id.myVideoView) == cameraId }
            jt1078videoViewList.add(videoView)
            // With a single camera, switch to full screen right away
            if (data.size == 1){
                // The call is posted 50 ms later on the button's queue, so it runs after this bind
                // has returned.
                getView<ImageView>(R.id.ivFullScreen).postDelayed({
                    fullScreenListener(item!!,getView<MyVideoView>(R.id.myVideoView))
                },50)
            }
        }
    }

    fun stopVideo(){
        jt1078videoViewList.forEach {
            it.stopVideo()
        }
    }

    fun startVideo(){
        jt1078videoViewList.forEach {
            it.startVideo()
        }
    }

    fun releaseVideo(){
        jt1078videoViewList.forEach {
            it.releaseVideo()
        }
        // Emptying the list after releasing means later start or stop calls reach only views bound
        // after this point.
        jt1078videoViewList.clear()
    }
}

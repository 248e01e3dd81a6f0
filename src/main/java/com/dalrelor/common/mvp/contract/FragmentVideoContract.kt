/*
 * Couples an abstract presenter and an abstract lazy fragment view for live video, each naming the
 * other as its generic type argument. getVideoList returns nothing and the view receives a
 * VideoInfoList, while start and stop each take their own data type.
 */
package com.dalrelor.common.mvp.contract

import android.graphics.Point
import android.view.SurfaceView
import android.widget.FrameLayout
import com.dalrelor.common.bean.StartVideoData
import com.dalrelor.common.bean.StopVideoData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.bean.VideoInfoList
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentVideoContract {

    /**
     * getResolution and addVideoView both return nullable results, so callers must handle a null
     * from either.
     */
    abstract class FragmentVideoPresenter : BasePresenterImpl<FragmentVideoView>() {

        //get ---------------------------------------------------------

        abstract fun getVideoList()

        //set ---------------------------------------------------------

        abstract fun startVideo(data: StartVideoData)

        abstract fun stopVideo(data: StopVideoData)

        //ext ---------------------------------------------------------

        abstract fun getResolution(): Point?

        abstract fun addVideoView(flContainer: FrameLayout, data: VideoInfoData): SurfaceView?
    }

    abstract class FragmentVideoView : LazyFragment<FragmentVideoPresenter>(), IRequestView {

        abstract fun onGetVideoData(list: VideoInfoList)
    }
}

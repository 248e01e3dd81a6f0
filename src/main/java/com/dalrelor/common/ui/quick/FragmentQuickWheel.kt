/*
 * Shows one camera's live video with a draggable rectangle overlay, next to a list of wheel
 * parameters whose left, top, right and bottom entries mirror the rectangle's corners.
 * lazyInitData wires the list, the overlay listener and the video, then calls onUserVisible, which
 * asks the presenter for the parameters; onGetWheelData fills the list and builds the rectangle
 * from it. Dragging the rectangle copies its corners into the list, and when a drag finishes every
 * entry is written by reflection into a WheelParamData sent to the presenter. Editing one list
 * entry sends only that field and moves the matching corner. touchPointView and paramAdapter are
 * lateinit and set in lazyInitData, so any callback that uses them assumes it has already run.
 */
package com.dalrelor.common.ui.quick

import android.graphics.Color
import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.ParamSettingAdapter
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.bean.WheelParamData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentWheelContract
import com.dalrelor.common.mvp.presenterImpl.FragmentWheelPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.widget.WheelDrawData
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout

class FragmentQuickWheel : FragmentWheelContract.FragmentWheelView()  {
    private  val TAG = "FragmentQuickWheel"
    lateinit var touchPointView:TouchPointCanvasView
    /**
     * Stays null until onGetWheelData runs, so every use goes through safe calls and is a no-op
     * before the first data arrives.
     */
    var wheelDrawData: WheelDrawData?=null
    private val adasCameraName="VIN2"
    /**
     * Fallback camera id that changeVideoSize uses when looking the camera up by adasCameraName
     * returns null.
     */
    private val defaultAdasCameraId=4
    private var videoInfoData:VideoInfoData?=null
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is shown as a toast, and the loading dialog is hidden only when the
     * message is empty.
     */
    override fun requestNetworkSuccess(msg: String) {
        if(msg.isNotEmpty())
            context.showToast(msg)
        else
            hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if(msg.isNotEmpty())
            context.showToast(msg)
        else
            hideLoadingDialog()
    }

    /**
     * The rectangle is hidden while the video restarts and shown again only if startVideo reports
     * success. The start waits 200 ms, and the runnable is kept so onUserInvisible and
     * onDestroyView can cancel it.
     */
    override fun onUserVisible() {
        Log.d(TAG, "$TAG onUserVisible")
        mPresenter?.getWheelParams()
        wheelDrawData?.show = false
        touchPointView.postInvalidate()
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.postDelayed(
            Runnable
            {
                // The runnable can fire after the view is destroyed, and requireView would throw
                // then, so it returns early.
                if (view == null) return@Runnable
                changeVideoSize()
                requireView().findViewById<MyVideoView>(R.id.myVideoView)?.startVideo()
                { isSuccess->
                    wheelDrawData?.show =isSuccess
                    touchPointView.postInvalidate()
                }
            }.also { startVideoRunnable = it }
        ,200)
    }

    override fun onUserInvisible() {
        Log.d(TAG, "$TAG onUserInvisible")
        // Cancelling the queued start before stopping keeps a delayed start from restarting the
        // video after it was stopped.
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.removeCallbacks(startVideoRunnable)
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
    }

    private var startVideoRunnable: Runnable? = null

    /**
     * Uses view? rather than requireView, because the view may already be gone and this must not
     * throw during teardown.
     */
    override fun onDestroyView() {
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.removeCallbacks(startVideoRunnable)
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.releaseVideo()
        super.onDestroyView()
    }
    override fun initInjector(): FragmentWheelContract.FragmentWheelPresenter  = FragmentWheelPresenterImpl()
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View =  inflater!!.inflate(R.layout.fragment_wheel, container, false)
    /**
     * Order matters: initRecyclerView must create paramAdapter before any callback uses it, and
     * touchPointView must be assigned before onUserVisible, which invalidates it.
     */
    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        //隐藏左边标定视图
        requireView().findViewById<RelativeLayout>(R.id.rlCalibrate).visibility=View.GONE
        requireView().findViewById<TabLayout>(R.id.tabAdas).visibility=View.GONE
        requireView().findViewById<LinearLayout>(R.id.llAdas).visibility=View.VISIBLE
        requireView().findViewById<Button>(R.id.btnAuto).setOnClickListener {
            mPresenter?.autoCalibration()
        }
        //显示右边标定视图
        initRecyclerView()
        videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.touchPointViewVisible=true
        // The !! throws if the layout has no MyVideoView or it returns no canvas view.
        touchPointView = requireView().findViewById<MyVideoView>(R.id.myVideoView)?.getTouchPointCanvasView()!!
        touchPointView.setOnDrawListener(object :TouchPointCanvasView.OnDrawListener{
            override fun onDrawPoint(drawData: DrawData,finish:Boolean) {
                refreshWheelParamData()
                if(finish){
                    val args=WheelParamData()
                    val list= paramAdapter.data
                    list.forEach {
                        // Each entry's fieldName must name a declared field of WheelParamData, or
                        // getDeclaredField throws NoSuchFieldException; the value must also fit
                        // that field's type.
                        val field=args.javaClass.getDeclaredField(it.fieldName)
                        field.isAccessible=true
                        field[args]=it.value
                    }
                    mPresenter?.setWheelParams(args)
                }
            }
        })
        onUserVisible()
        initVideo()
    }

    /**
     * Copies the rectangle's corners into the four edge entries: point1 gives left and top, point2
     * gives right and bottom. For example, point1 (100,50) and point2 (300,200) give leftLine 100,
     * topLine 50, rightLine 300 and bottomLine 200. Entries with other names, and every entry
     * while wheelDrawData is null, keep their values.
     */
    private fun refreshWheelParamData() {
        val list= paramAdapter.data
        list.forEach {
            when(it.fieldName){
                "bottomLine"->{
                    val value:Int=
                        if(wheelDrawData!=null&&wheelDrawData?.point2!=null)
                            wheelDrawData?.point2?.y?:0
                        else
                            it.value
                    it.value = value
                }
                "rightLine"->{
                    val value:Int=
                        if(wheelDrawData!=null&&wheelDrawData?.point2!=null)
                            wheelDrawData?.point2?.x?:0
                        else
                            it.value
                    it.value = value
                }
                "topLine"->{
                    val value:Int=
                        if(wheelDrawData!=null&&wheelDrawData?.point1!=null)
                            wheelDrawData?.point1?.y?:0
                        else
                            it.value
                    it.value = value
                }
                "leftLine"->{
                    val value:Int=
                        if(wheelDrawData!=null&&wheelDrawData?.point1!=null)
                            wheelDrawData?.point1?.x?:0
                        else
                            it.value
                    it.value = value
                }
            }
        }
        paramAdapter.notifyDataSetChanged()
    }

    private fun initVideo() {
        changeVideoSize()
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.showPlayerController=false
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.autoStartVideo()
    }

    /**
     * The camera is chosen in order: the cached value, a lookup by name, then a lookup by the
     * default id. If all are null, nothing is resized.
     */
    private fun changeVideoSize(){
        if(videoInfoData==null)
            videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
        if(videoInfoData==null)
            videoInfoData = HeartbeatManager.getVideoInfoById(defaultAdasCameraId)

        videoInfoData?.let {it->
            requireView().findViewById<MyVideoView>(R.id.myVideoView)?.cameraId=it.id
            HeartbeatManager.getResolution(it.id)?.let { resolution ->
                requireView().findViewById<MyVideoView>(R.id.myVideoView)?.changeSize(resolution.width, resolution.hight)
                // The overlay's resolution is always set to 1920 by 1080 whatever the stream's
                // resolution, and the overlay is then sized to the stream's reported width and
                // height.
                touchPointView.setResolution(1920,1080)
                touchPointView.adjustSize(resolution.width,resolution.hight)
            }
        }
    }

    private lateinit var paramAdapter: ParamSettingAdapter
    /**
     * The adapter starts empty and is filled by onGetWheelData through setNewData.
     */
    private fun initRecyclerView(){
        requireView().findViewById<RecyclerView>(R.id.rlvAdas).run {
            layoutManager = LinearLayoutManager(context)
            paramAdapter = ParamSettingAdapter(emptyList())
            paramAdapter.setEnableLoadMore(false)
            // Only the edited field is set on a new WheelParamData; its other fields keep their
            // default values.
            paramAdapter.setOnParamSettingListener { data ->
                val args = WheelParamData()
                val field = args.javaClass.getDeclaredField(data.fieldName)
                field.isAccessible = true
                field[args] = data.value
                mPresenter?.setWheelParams(args)
            }
            // Moves the matching rectangle corner to the edited value and redraws; it does nothing
            // until wheelDrawData exists.
            paramAdapter.setOnDrawLineListener { data ->
                when(data.fieldName){
                    "bottomLine"->{
                        wheelDrawData?.point2?.y = data.value
                    }
                    "rightLine"->{
                        wheelDrawData?.point2?.x = data.value
                    }
                    "topLine"->{
                        wheelDrawData?.point1?.y = data.value
                    }
                    "leftLine"->{
                        wheelDrawData?.point1?.x = data.value
                    }
                }
                touchPointView.postInvalidate()
            }
            adapter = paramAdapter
        }

    }

    /**
     * A name missing from the list gives 0 for that edge. For example, a list with only leftLine
     * 100 and topLine 50 gives Point(100,50) and Point(0,0). Touch is enabled only after the
     * rectangle has been added.
     */
    override fun onGetWheelData(list: List<ParamParseData>) {
        paramAdapter.setNewData(list)
        val left =list.firstOrNull{it.fieldName.equals("leftLine")}?.value?:0
        val top = list.firstOrNull{it.fieldName.equals("topLine")}?.value?:0
        val right = list.firstOrNull{it.fieldName.equals("rightLine")}?.value?:0
        val bottom = list.firstOrNull{it.fieldName.equals("bottomLine")}?.value?:0
        wheelDrawData = WheelDrawData("wheelData", Point(left,top),Point(right,bottom),Color.BLUE,true)
        touchPointView.addData(wheelDrawData!!)
        touchPointView.setTouchable(true)
    }

    /**
     * The body is empty, so speed updates have no effect on this view.
     */
    override fun onGetSpeed(data: SpeedData?) {

    }


}

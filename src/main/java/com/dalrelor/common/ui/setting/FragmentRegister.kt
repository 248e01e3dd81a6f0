/*
 * Shows a live camera preview beside a list of captured face images and registers one chosen face
 * under a typed name. lazyInitData wires both buttons and builds the list before it resolves the
 * camera and starts playback. The preview then starts and stops with the page's visibility and is
 * released on destroy. Take-photo asks the presenter for a face, which comes back through
 * onGetPersonFace. Register needs a checked entry, opens a name dialog and sends that entry's file
 * name; after success the checked entry is dropped. The fragment and the adapter share faceList,
 * so each change to it is followed by notifyDataSetChanged.
 */
package com.dalrelor.common.ui.setting

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.bean.DriverData
import com.dalrelor.common.bean.ImageData
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentRegisterContract
import com.dalrelor.common.mvp.presenterImpl.FragmentRegisterPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.widget.ToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_register.*
import kotlinx.android.synthetic.main.holder_register_face.view.*

class FragmentRegister : FragmentRegisterContract.FragmentRegisterView() {

    private val TAG = "FragmentRegister"
    // Name tried first when looking up the preview camera.
    private val dsmCameraName = "DSM"
    // Id used only when the name lookup returns null.
    private val defaultDsmCameraId = 1
    // Stays null if both lookups fail; then no camera id or size is set on the player.
    private var videoInfoData: VideoInfoData? = null
    // The same instance is handed to FaceAdapter, so edits here change the rows once the adapter
    // is notified.
    private val faceList = ArrayList<ImageData>()
    private var faceAdapter: FaceAdapter? = null
    // Kept between dialog openings, so the last typed name is prefilled next time.
    private var personName = ""

    override fun initInjector(): FragmentRegisterContract.FragmentRegisterPresenter {
        return FragmentRegisterPresenterImpl()
    }

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): android.view.View {
        // attachToRoot is false, so the view is returned for the host to attach.
        val root = inflater!!.inflate(R.layout.fragment_register, container, false)

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped before the player is released.
        myVideoView?.stopVideo()
        myVideoView?.releaseVideo()
    }

    override fun lazyInitData() {
        Log.d(TAG, TAG + " lazyInitData")

        btnRegister.setOnClickListener {
            // Without a checked face only a toast is shown and no dialog opens.
            if (faceList.firstOrNull { it.isChecked } == null) {
                showToast(context, getString(R.string.please_select_a_person_face))
                return@setOnClickListener
            }
            showRegisterDialog()
        }
        btnTakePhoto.setOnClickListener {
            // Caps the list at 30 faces; at 30 or more only a toast is shown.
            if (faceList.size < 30) {
                mPresenter?.getPersonFace()
            } else {
                showToast(context, getString(R.string.max_face_size_30))
            }
        }
        // The list is set up before any face can arrive.
        initRecyclerView()
        videoInfoData = HeartbeatManager.getVideoInfoByName(dsmCameraName)
        initVideo()
    }

    private fun showRegisterDialog() {
        val toastDialog = ToastDialog(requireContext())
        toastDialog.setTitle(getString(R.string.face_register))
        val root = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_register_face, null)

        root.etName.setText(personName)
        // Saved on every edit, so a cancelled dialog still keeps the text.
        root.etName.addTextChangedListener(FPTextWatcher {
            personName = root.etName.text.toString()
        })
        toastDialog.setMainView(root)
        toastDialog.setNegativeButton(getString(R.string.cancel)) {
            toastDialog.dismiss()
        }
        toastDialog.setPositiveButton(getString(R.string.confirm)) {
            toastDialog.dismiss()
            mPresenter?.apply {
                // Both image fields get the first checked entry's file name, or null if no entry
                // is checked when confirm is pressed.
                this.registerFace(
                    UpdateFaceParams(
                        3,
                        1,
                        listOf(
                            DriverData(
                                5,
                                personName,
                                faceList.firstOrNull { it.isChecked }?.imageFileName,
                                faceList.firstOrNull { it.isChecked }?.imageFileName,
                                1,
                                0
                            )
                        )
                    )
                )
            }
        }
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.show()
    }

    override fun onUserVisible() {
        myVideoView?.startVideo()
    }

    override fun onUserInvisible() {
        myVideoView?.stopVideo()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        // A non-empty message shows a toast and leaves the loading dialog alone; only an empty
        // message hides it.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
        // The selected face has been registered, so it leaves the list
        faceList.firstOrNull { it.isChecked }?.let {
            faceList.remove(it)
        }
        faceAdapter?.notifyDataSetChanged()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onGetPersonFace(data: ImageData) {
        // Index 0 puts the newest capture at the top.
        faceList.add(0, data)
        faceAdapter?.notifyDataSetChanged()
    }

    private fun initVideo() {
        changeVideoSize()
        myVideoView?.setShowPlayerController(false)
        myVideoView?.autoStartVideo()
    }

    private fun changeVideoSize() {
        // Falls back from the name lookup to the id lookup: if "DSM" is not found, camera 1 is
        // used.
        if (videoInfoData == null){
            videoInfoData = HeartbeatManager.getVideoInfoByName(dsmCameraName)
        }
        if (videoInfoData == null){
            videoInfoData = HeartbeatManager.getVideoInfoById(defaultDsmCameraId)
        }
        videoInfoData?.let { info ->
            myVideoView?.setCameraId(info.id)
            // The size changes only when a resolution is known for that camera id.
            HeartbeatManager.getResolution(info.id)?.let {
                myVideoView?.changeSize(it.width, it.hight)
            }
        }
    }

    private fun initRecyclerView() {
        rlvFace.layoutManager = LinearLayoutManager(rlvFace.context)
        faceAdapter = FaceAdapter(faceList).apply {
            // Load-more is off because the whole list is held in memory.
            setEnableLoadMore(false)
        }
        rlvFace.adapter = faceAdapter
    }

    // Inner so row listeners can reach faceList directly.
    inner class FaceAdapter(data: MutableList<ImageData>) :
        BaseQuickAdapter<ImageData, BaseViewHolder>(R.layout.item_image_list, data) {

        override fun convert(helper: BaseViewHolder?, item: ImageData?) {
            try {
                // Any decode failure is printed, and the row still gets its checkbox state and
                // listeners.
                val imgBuffer = Base64.decode(item?.imageData, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.size)
                helper?.setImageBitmap(R.id.ivFace, bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Set from the stored flag each bind, because recycled rows keep the old state.
            helper?.getView<CheckBox>(R.id.cbCheck)?.isChecked = item?.isChecked ?: false
            helper?.getView<ImageView>(R.id.ivDelete)?.setOnClickListener {
                // Removes the row at its current position from the adapter's data.
                remove(helper.layoutPosition)
            }
            // Only one face can be checked at a time
            helper?.getView<CheckBox>(R.id.cbCheck)?.setOnClickListener {
                // Matches by file name: clicking B checks B and unchecks A, and entries sharing a
                // file name are checked together.
                faceList.forEach {
                    it.isChecked = it.imageFileName == item?.imageFileName
                }
                notifyDataSetChanged()
            }
        }
    }
}

/*
 * Shows a three-tab settings screen for camera enabling, the main stream and the sub stream, where
 * each tab has its own RecyclerView and adapter and only the selected tab's list is visible.
 * lazyInitData builds the tabs and adapters and then calls onUserVisible, which asks the presenter
 * for the camera enable state and both stream lists. The presenter answers through
 * setCameraEnable, setMainStream and setSubStream, which push the data into the adapters. User
 * edits in any adapter go back to the presenter through listeners. The adapters are lateinit, so
 * lazyInitData must run before any of the set* callbacks arrive, or they throw.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.CameraSettingAdapter
import com.dalrelor.common.adapter.StreamSettingAdapter
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.StreamList
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentStreamSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentStreamSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.google.android.material.tabs.TabLayout

class FragmentStreamSetting : FragmentStreamSettingContract.FragmentStreamSettingView() {

    private val TAG = "FragmentStreamSetting"

    private lateinit var mainAdapter: StreamSettingAdapter
    private lateinit var subAdapter: StreamSettingAdapter
    private lateinit var cameraAdapter: CameraSettingAdapter

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message is the signal to dismiss the loading dialog opened in requestNetworkStart;
     * a non-empty message goes to a toast instead.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Follows the same rule as requestNetworkSuccess: a non-empty message is toasted and an empty
     * one dismisses the loading dialog.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onUserVisible() {
        // The resolution map is fetched once and then cached by the manager
        if (HeartbeatManager.getResolutionMap().isNullOrEmpty()) {
            HeartbeatManager.queryResolutionMap()
        }
        // The three requests are sent one after another, and nothing here orders their replies.
        // When mPresenter is null, nothing is requested.
        mPresenter?.getCameraEnable()
        mPresenter?.getMainStream()
        mPresenter?.getSubStream()
    }

    override fun initInjector(): FragmentStreamSettingContract.FragmentStreamSettingPresenter {
        return FragmentStreamSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_stream_setting, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, TAG + " lazyInitData")

        // The tabs are added in the order camera, main, sub, so their positions 0, 1 and 2 match
        // the branches in onTabSelected below.
        requireView().findViewById<TabLayout>(R.id.tabStream).addTab(requireView().findViewById<TabLayout>(R.id.tabStream).newTab().setText(getString(R.string.camera_setting)))
        requireView().findViewById<TabLayout>(R.id.tabStream).addTab(requireView().findViewById<TabLayout>(R.id.tabStream).newTab().setText(getString(R.string.main_stream)))
        requireView().findViewById<TabLayout>(R.id.tabStream).addTab(requireView().findViewById<TabLayout>(R.id.tabStream).newTab().setText(getString(R.string.child_stream)))
        requireView().findViewById<TabLayout>(R.id.tabStream).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // For example, selecting tab 1 shows the tip text with main_stream_tips and shows
                // only rlvMain, while tab 0 hides the tip entirely. A null tab matches no branch
                // and leaves every view as it was.
                when (tab?.position) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.tvFunctionTips).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rlvCamera).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rlvMain).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rlvSub).visibility = View.GONE
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tvFunctionTips).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvFunctionTips).text = getString(R.string.main_stream_tips)
                        requireView().findViewById<RecyclerView>(R.id.rlvCamera).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rlvMain).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rlvSub).visibility = View.GONE
                    }
                    2 -> {
                        requireView().findViewById<TextView>(R.id.tvFunctionTips).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvFunctionTips).text = getString(R.string.child_stream_tips)
                        requireView().findViewById<RecyclerView>(R.id.rlvCamera).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rlvMain).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rlvSub).visibility = View.VISIBLE
                    }
                }
            }
        })

        // Toggling a row here calls changeCameraEnable with true, while the two stream lists call
        // it with false. That flag is the only thing that tells the presenter which list the
        // change came from.
        requireView().findViewById<RecyclerView>(R.id.rlvCamera).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
            cameraAdapter = CameraSettingAdapter(mutableListOf()).apply {
                setEnableLoadMore(false)
                setOnSettingListener {
                    mPresenter?.changeCameraEnable(it, true)
                }
            }
            adapter = cameraAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rlvMain).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false

            // Starts empty and is filled by setMainStream. It also receives the camera enable list
            // in setCameraEnable.
            mainAdapter = StreamSettingAdapter(emptyList()).apply {
                setEnableLoadMore(false)
                setOnSettingListener {
                    mPresenter?.changeMainStream(it)
                }
                setOnCameraEnableListener {
                    mPresenter?.changeCameraEnable(it, false)
                }
            }
            adapter = mainAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rlvSub).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
            // Is set up the same way as mainAdapter but routes edits to changeSubStream.
            subAdapter = StreamSettingAdapter(emptyList()).apply {
                setEnableLoadMore(false)
                setOnSettingListener {
                    mPresenter?.changeSubStream(it)
                }
                setOnCameraEnableListener {
                    mPresenter?.changeCameraEnable(it, false)
                }
            }
            adapter = subAdapter
        }

        // Runs the first fetch only after all three adapters exist, so the replies find them
        // initialised.
        onUserVisible()
    }

    /**
     * Replaces the whole list with data.stream instead of merging it.
     */
    override fun setMainStream(data: StreamList) {
        mainAdapter.setNewData(data.stream)
    }

    override fun setSubStream(data: StreamList) {
        subAdapter.setNewData(data.stream)
    }

    /**
     * The same list is stored on mainAdapter and shown as rows in cameraAdapter; subAdapter is not
     * given it here.
     */
    override fun setCameraEnable(data: CameraEnableList) {
        mainAdapter.cameraEnableList = data
        cameraAdapter.setNewData(data.stream)
    }
}

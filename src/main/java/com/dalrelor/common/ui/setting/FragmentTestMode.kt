/*
 * Lets the user switch test mode on or off, pick one mode from grouped options, and save user logs
 * to a chosen folder. onGetTestMode stores the presenter's TestModeData in testModeData. The
 * toggle and row listeners compare against that stored object, update it, and then send a fresh
 * TestModeData to the presenter, so nothing is sent before the first answer arrives. The toggle
 * also shows or hides the option list. The path button fills tvPath from the presenter, and the
 * log button checks that this text names an existing directory before asking the presenter to
 * download into it.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.TestModeLineAdapter
import com.dalrelor.common.bean.ModeData
import com.dalrelor.common.bean.ModeLineData
import com.dalrelor.common.bean.TestModeData
import com.dalrelor.common.mvp.contract.FragmentTestModeContract
import com.dalrelor.common.mvp.presenterImpl.FragmentTestModePresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.zcw.togglebutton.ToggleButton
import java.io.File

class FragmentTestMode : FragmentTestModeContract.FragmentTestMode() {
    private val TAG = "FragmentTestMode"

    private var testModeLineAdapter: TestModeLineAdapter? = null

    /**
     * Holds the last known state and is null until onGetTestMode runs, so toggle and mode taps
     * made before then do nothing. The listeners update it in place, which lets them ignore a
     * repeat of the current value.
     */
    private var testModeData: TestModeData? = null

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun initInjector(): FragmentTestModeContract.FragmentTestModePresenter {
        return FragmentTestModePresenterImpl()
    }

    /**
     * The only data request; lazyInitData runs it after all listeners are set.
     */
    override fun onUserVisible() {
        mPresenter?.getTestMode()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_test_mode, container, false)
    }

    override fun lazyInitData() {
        requireView().findViewById<RecyclerView>(R.id.rlvTestMode).apply {
            layoutManager = LinearLayoutManager(context)

            setHasFixedSize(false)
            isNestedScrollingEnabled = false

            testModeLineAdapter = TestModeLineAdapter(emptyList()).apply {
                // Receives the tapped mode id and saves it only if it differs from the stored
                // mode, keeping the current enabled value. For example, with mode 3 stored,
                // tapping 3 sends nothing, while tapping 5 stores 5 and sends
                // TestModeData(enabled, 5).
                testModeListener = {
                    testModeData?.let {data ->
                        if (data.mode != it) {
                            data.mode = it
                            mPresenter?.setTestMode(TestModeData(data.enabled,it))
                        }
                    }
                }
            }

            // 设置适配器
            adapter = testModeLineAdapter
        }

        // 切换状态
        requireView().findViewById<ToggleButton>(R.id.toggleTestMode).setOnToggleChanged { on ->
            testModeData?.let {
                // Acts only when the stored enabled value is exactly 0, so a repeated "on" event
                // or a null state sends nothing.
                if (on){
                    if (it.enabled != null && it.enabled == 0){
                        it.enabled = 1
                        // Turning test mode back on sends the mode still held locally.
                        mPresenter?.setTestMode(TestModeData(1,it.mode))
                        requireView().findViewById<RecyclerView>(R.id.rlvTestMode).visibility = View.VISIBLE
                    }
                } else {
                    if (it.enabled != null && it.enabled == 1){
                        it.enabled = 0
                        // Turning off sends mode -1, but the local mode keeps its old value. With
                        // mode 4 stored, switching off sends (0, -1), and switching on later sends
                        // (1, 4).
                        mPresenter?.setTestMode(TestModeData(0,-1))
                        requireView().findViewById<RecyclerView>(R.id.rlvTestMode).visibility = View.GONE
                    }
                }
            }
        }

        // 下载路径
        requireView().findViewById<Button>(R.id.btnPath).setOnClickListener {
            // tvPath shows whatever string the presenter's callback supplies.
            mPresenter?.getDownloadPath {
                requireView().findViewById<TextView>(R.id.tvPath).text = it
            }
        }

        // 下载日志
        requireView().findViewById<Button>(R.id.btnLog).setOnClickListener {
            val path = requireView().findViewById<TextView>(R.id.tvPath).text.toString()
            // An empty text, a missing path or a path to a plain file all end in a toast; only an
            // existing directory reaches downloadUserLog.
            if (path.isEmpty() || !File(path).exists() || !File(path).isDirectory) {
                context.showToast(requireContext().getString(R.string.please_select_directory))
                return@setOnClickListener
            }
            mPresenter?.downloadUserLog(path)
        }

        onUserVisible()
    }

    private fun testData(){
        this.onGetTestMode(TestModeData(
            0,1,listOf(
                ModeLineData("信号触发",
                    listOf(ModeData(1,"左转信号"),ModeData(2,"右转信号"))),
                ModeLineData("盲区报警（全场景模式）",
                    listOf(ModeData(3,"高危区域"),ModeData(4,"中危区域"),ModeData(5,"低危区域"),ModeData(6,"无告警"))),
                ModeLineData("主机报警", listOf(ModeData(7,"语音播报"))),
                ModeLineData("声光报警器",listOf(ModeData(8,"第一路"),ModeData(9,"Turning Right"))),
                ModeLineData("防盗报警",listOf(ModeData(10,"高危区域"),ModeData(11,"中危区域"))),
            )
        ))
    }

    override fun onGetTestMode(testModeData: TestModeData) {
        // The state is stored before the UI is updated, so the listeners compare against the new
        // values.
        this.testModeData = testModeData
        testModeData?.let {
            // Any enabled value other than 1, including null, sets the toggle off and hides the
            // list.
            if (it.enabled != null && it.enabled == 1){
                requireView().findViewById<ToggleButton>(R.id.toggleTestMode).setToggleOn()
                requireView().findViewById<RecyclerView>(R.id.rlvTestMode).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ToggleButton>(R.id.toggleTestMode).setToggleOff()
                requireView().findViewById<RecyclerView>(R.id.rlvTestMode).visibility = View.GONE
            }
            // A null mode is passed as -1.
            testModeLineAdapter?.setSelectModeId(it.mode?:-1)
            testModeLineAdapter?.setNewData(it.list)
        }
    }
}

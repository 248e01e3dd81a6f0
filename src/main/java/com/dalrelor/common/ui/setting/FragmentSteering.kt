/*
 * Shows the steering entries in a RecyclerView and sends the user's edits back to the presenter.
 * lazyInitData builds the list with an empty SteeringAdapter and a preset two-entry signal source.
 * It connects the adapter's steering and advanced-option listeners to the matching presenter
 * setters, then calls onUserVisible to request the entry list, signal list and advanced options.
 * Each onGet callback pushes its data into the same steeringAdapter. Network start shows a loading
 * dialog, and the success and error callbacks either show a toast or dismiss that dialog.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.SteeringAdapter
import com.dalrelor.common.bean.PeriAdvancedOptionsData
import com.dalrelor.common.bean.PeripheralSignalInfo
import com.dalrelor.common.bean.SteeringDetInfo
import com.dalrelor.common.bean.SteeringDetParam
import com.dalrelor.common.mvp.contract.FragmentSteeringContract
import com.dalrelor.common.mvp.presenterImpl.FragmentSteerPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

class FragmentSteering : FragmentSteeringContract.FragmentSteeringView() {
    private val TAG = "FragmentSteering"

    /**
     * Stays null until lazyInitData runs. Every callback uses ?., so data that arrives before then
     * is dropped.
     */
    private var steeringAdapter: SteeringAdapter? = null

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is shown as a toast; only an empty message takes the branch that
     * dismisses the loading dialog.
     */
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

    override fun initInjector(): FragmentSteeringContract.FragmentSteeringPresenter {
        return FragmentSteerPresenterImpl()
    }

    /**
     * Requests the three data sets the adapter shows; lazyInitData calls this only after
     * steeringAdapter is assigned.
     */
    override fun onUserVisible() {
        mPresenter?.getSteerInfo()
        mPresenter?.getPeripheralSignalList()
        mPresenter?.getPeriAdvancedOptions()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The !! throws if a null inflater is passed in.
        return inflater!!.inflate(R.layout.fragment_steer_setting, container, false)
    }

    override fun lazyInitData() {
        // requireView throws before the view exists, so this must run after createView.
        requireView().findViewById<RecyclerView>(R.id.rlvIoSetting).apply {
            layoutManager = LinearLayoutManager(context)

            setHasFixedSize(false)
            // With nested scrolling off, the list does not take scroll gestures from an enclosing
            // scrolling parent.
            isNestedScrollingEnabled = false
            // 初始化适配器数据
            steeringAdapter = SteeringAdapter(emptyList()).apply {
                setEnableLoadMore(false)

                // Each entry the user edits is sent to the presenter at once.
                setSteeringListener { info ->
                    mPresenter?.setSteerInfo(info)
                }

                // Seeds the signal choices ADC1 (id 1) and ADC2 (id 2) so rows have options before
                // onGetPeripheralSignalList replaces them.
                setSigSource(listOf(
                    PeripheralSignalInfo(1,"ADC1"),
                    PeripheralSignalInfo(2,"ADC2"),
                ))

                setAdvanceListener { item ->
                    mPresenter?.setPeriAdvancedOptions(item)
                }
            }

            adapter = steeringAdapter

        }
        // The first fetch runs after the adapter is attached, so the results reach a live adapter.
        onUserVisible()
    }

    private fun testData(){
        steeringAdapter?.setSigSource(listOf(
            PeripheralSignalInfo(1,"ADC1"),
            PeripheralSignalInfo(2,"ADC2"),
            PeripheralSignalInfo(9,"12V OUT"),
        ))

        steeringAdapter?.setNewData(listOf(
            SteeringDetInfo(1," 正反转", 1, 1, mutableListOf(1,2)),
            SteeringDetInfo(2," 正反转2", 1, 1, mutableListOf(1,2)),
            SteeringDetInfo(3," 正反转3", 1, 1, mutableListOf(1,2)),
            SteeringDetInfo(6," 第三方外设", 1, 1, mutableListOf(9)),
        ))

        steeringAdapter?.setAdvancedOptions(listOf(
            PeriAdvancedOptionsData(
                6," 第三方外设",
                0,
                null,
                null,
                0,
                null,
                null,
                null,
                null,
                0,
                null
            ),
        ))
    }

    override fun onGetSteerInfo(steeringDetParam: SteeringDetParam) {
        // A null dev_list leaves the current rows unchanged.
        steeringDetParam?.dev_list?.let {
            steeringAdapter?.setNewData(it)
        }
    }

    override fun onGetPeripheralSignalList(signalList: List<PeripheralSignalInfo>) {
        // Redraws every row so each one picks up the new signal list.
        steeringAdapter?.setSigSource(signalList)
        steeringAdapter?.notifyDataSetChanged()
    }

    override fun onGetPeriAdvancedOptions(advancedOptions: List<PeriAdvancedOptionsData>) {
        // Redraws every row so each one shows the new advanced options.
        steeringAdapter?.setAdvancedOptions(advancedOptions)
        steeringAdapter?.notifyDataSetChanged()
    }
}

/*
 * Shows vehicle info as an editable list and sends edits back through the presenter. lazyInitData
 * attaches an empty CarInfoAdapter, wires the setting button and requests data; onGetCarInfo then
 * fills the adapter and shows the button. A click rebuilds a CarInfoData from the current rows.
 * Network success and error messages appear as toasts.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.CarInfoAdapter
import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.bean.CarInfoParseData
import com.dalrelor.common.bean.VehicleTypeList
import com.dalrelor.common.mvp.contract.FragmentCarInfoContract
import com.dalrelor.common.mvp.presenterImpl.FragmentCarInfoPresenterImpl
import com.dalrelor.common.util.showToast

class FragmentCarInfoList : FragmentCarInfoContract.FragmentCarInfoView() {

    private val TAG = "FragmentCarInfo"

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess(msg: String) {
        showToast(context, msg)
    }

    override fun requestNetworkError(msg: String) {
        showToast(context, msg)
    }

    override fun onUserVisible() {
        // lazyInitData calls this once the adapter exists, so the first request always has a list
        // to fill.
        mPresenter?.getCarInfo()
    }

    override fun initInjector(): FragmentCarInfoContract.FragmentCarInfoPresenter {
        return FragmentCarInfoPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_carinfo_list, container, false)
    }

    /**
     * Assigned in lazyInitData; onGetCarInfo and the button handler use it, so reaching them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var carInfoAdapter: CarInfoAdapter

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        view!!.findViewById<RecyclerView>(R.id.rlvCarInfo).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled =false
            // The list starts empty and gets rows only through setNewData in onGetCarInfo.
            val emptyList = emptyList<CarInfoParseData>()
            val adapter = CarInfoAdapter(emptyList)
            // All rows arrive in one setNewData call, so load-more paging is off.
            adapter.setEnableLoadMore(false)
            carInfoAdapter = adapter
            this.adapter = adapter
        }

        // Copies each edited row back into the CarInfoData field of the same name
        view!!.findViewById<Button>(R.id.btnSetting).setOnClickListener {
            val carInfo = CarInfoData()
            // With no rows loaded, the presenter receives a CarInfoData holding only its defaults.
            for (data in carInfoAdapter.data) {
                val field = carInfo.javaClass.getDeclaredField(data.fieldName)
                field.isAccessible = true
                field[carInfo] = data.value
            }
            mPresenter?.setCarInfo(carInfo)
        }

        onUserVisible()
    }

    override fun onGetCarInfo(data: CarInfoData) {
        // requireContext throws if the fragment is no longer attached.
        carInfoAdapter.setNewData(data.parseList(requireContext()))
        view!!.findViewById<Button>(R.id.btnSetting).visibility = View.VISIBLE
    }

    override fun onGetVehicleType(vehicleTypeList: VehicleTypeList) {

    }
}

/*
 * Declares the presenter and lazy-fragment view pair for car information: the presenter reads and
 * writes CarInfoData and reads the vehicle type list, each read answered by an onGet callback on
 * the view.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.bean.VehicleTypeList
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentCarInfoContract
 */
interface FragmentCarInfoContract {

    abstract class FragmentCarInfoPresenter: BasePresenterImpl<FragmentCarInfoView>() {

        abstract fun getCarInfo()
        abstract fun setCarInfo(data: CarInfoData)
        /**
         * Pairs with onGetVehicleType, which receives the list.
         */
        abstract fun getVehicleType()
    }

    abstract class FragmentCarInfoView: LazyFragment<FragmentCarInfoPresenter>(), IRequestView {

        abstract fun onGetCarInfo(data: CarInfoData)
        abstract fun onGetVehicleType(vehicleTypeList: VehicleTypeList)
    }
}

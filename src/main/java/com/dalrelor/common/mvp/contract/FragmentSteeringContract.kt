/*
 * Couples an abstract presenter and an abstract lazy fragment view for steering detection and
 * peripheral options, each naming the other as its generic type argument. The presenter's three
 * get calls return nothing, and the view has one callback per get. The setters send single items,
 * while the option and signal callbacks receive lists.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.PeriAdvancedOptionsData
import com.dalrelor.common.bean.PeripheralSignalInfo
import com.dalrelor.common.bean.SteeringDetInfo
import com.dalrelor.common.bean.SteeringDetParam
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentSteeringContract {

    abstract class FragmentSteeringPresenter : BasePresenterImpl<FragmentSteeringView>() {

        //get ---------------------------------------------------------------

        abstract fun getPeriAdvancedOptions()

        abstract fun getPeripheralSignalList()

        abstract fun getSteerInfo()

        //set ---------------------------------------------------------------

        abstract fun setPeriAdvancedOptions(param: PeriAdvancedOptionsData)

        abstract fun setSteerInfo(steeringDetInfo: SteeringDetInfo)
    }

    abstract class FragmentSteeringView : LazyFragment<FragmentSteeringPresenter>(), IRequestView {

        /**
         * Receives a SteeringDetParam, while setSteerInfo sends a SteeringDetInfo.
         */
        abstract fun onGetSteerInfo(steeringDetParam: SteeringDetParam)

        abstract fun onGetPeriAdvancedOptions(advancedOptions: List<PeriAdvancedOptionsData>)

        abstract fun onGetPeripheralSignalList(signalList: List<PeripheralSignalInfo>)
    }
}

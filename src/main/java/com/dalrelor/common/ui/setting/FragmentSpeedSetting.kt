/*
 * Edits the speed limit setting: onGetSpeed copies the fetched SpeedData into a cached object and,
 * when visible, shows its speed, mode and unit. The up and down buttons change the shown number
 * within 0 to maxSpeed, and btnSetting writes that number, the checked mode and the spinner
 * position back into the cache and sends it through the presenter. The three mode buttons keep
 * each other exclusive through their own listeners, and btnSetting does nothing until onGetSpeed
 * has run once.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrelor.common.R
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentSpeedSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentSpeedSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import kotlinx.android.synthetic.main.fragment_speed_setting.*

/**
 * 功能：限速设置
 *
 */
class FragmentSpeedSetting : FragmentSpeedSettingContract.FragmentSpeedSettingView() {
    private val TAG = "FragmentSpeedSetting"
    private val maxSpeed = 200

    // Filled only by onGetSpeed and then mutated in place by each btnSetting click.
    private var speedData: SpeedData? = null

    override fun requestNetworkStart() {
        // The dialog is hidden again when requestNetworkSuccess or requestNetworkError gets an
        // empty message.
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onUserVisible() {
        mPresenter?.getSpeed()
    }

    override fun initInjector(): FragmentSpeedSettingContract.FragmentSpeedSettingPresenter {
        return FragmentSpeedSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_speed_setting, container, false)
    }

    override fun lazyInitData() {
        btnSpeedUp.setOnClickListener {
            val data = tvSpeed.text.toString().toInt()
            val add = data + 1
            // The check is on the old value: at 199 a click shows 200, at 200 the text stays 200.
            if (data < maxSpeed) {
                tvSpeed.text = add.toString()
            }
        }
        btnSpeedDown.setOnClickListener {
            val data = tvSpeed.text.toString().toInt()
            val sub = data - 1
            // Likewise checks the old value, so the lowest shown value is 0.
            if (data > 0) {
                tvSpeed.text = sub.toString()
            }
        }

        btnSetting.setOnClickListener {
            // Without fetched data there is no object to fill and send.
            if (speedData == null) {
                return@setOnClickListener
            }
            val set = tvSpeed.text.toString().toInt()
            speedData?.speed = set
            // Mode codes are rbTest80 1, rbTestGps 2, rbCustomSpeed 0; with none checked it falls
            // back to 1.
            speedData?.speedMode = if (rbTest80.isChecked) {
                1
            } else if (rbTestGps.isChecked) {
                2
            } else if (rbCustomSpeed.isChecked) {
                0
            } else {
                1
            }
            // The unit is sent as the spinner index, the same index onGetSpeed selects.
            speedData?.speedUnit = spSpeedUnit.selectedItemPosition
            mPresenter?.setSpeed(speedData!!)
        }

        // Setting isChecked to false here fires the other buttons' listeners with false, which do
        // nothing, so only one mode stays checked.
        rbTest80.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbCustomSpeed.isChecked = false
                rbTestGps.isChecked = false
            }
        }

        rbTestGps.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbCustomSpeed.isChecked = false
                rbTest80.isChecked = false
            }
        }

        rbCustomSpeed.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbTestGps.isChecked = false
                rbTest80.isChecked = false
            }
        }

        onUserVisible()
    }

    override fun onGetSpeed(data: SpeedData) {
        // Created once with zeros and then overwritten field by field, so btnSetting keeps working
        // on the same object.
        if (speedData == null) {
            speedData = SpeedData(0, 0, 0)
        }
        speedData?.speed = data.speed
        speedData?.speedMode = data.speedMode
        speedData?.speedUnit = data.speedUnit
        // When not visible only the cache is updated and the views keep their old values.
        if (isVisibleToUser) {
            tvSpeed.text = data.speed.toString()
            // A mode other than 0, 1 or 2 leaves the buttons as they were, and btnSetting then
            // sends whichever is checked.
            when (data.speedMode) {
                0 -> {
                    rbCustomSpeed.isChecked = true
                    rbTest80.isChecked = false
                    rbTestGps.isChecked = false
                }
                1 -> {
                    rbTest80.isChecked = true
                    rbCustomSpeed.isChecked = false
                    rbTestGps.isChecked = false
                }
                2 -> {
                    rbTestGps.isChecked = true
                    rbTest80.isChecked = false
                    rbCustomSpeed.isChecked = false
                }
            }
            // A null unit leaves the unit row and spinner untouched; a non-null one shows the row
            // and selects that index.
            data.speedUnit?.let {
                llSpeedUnit.visibility = View.VISIBLE
                spSpeedUnit.setSelection(it)
            }
        }
    }

}

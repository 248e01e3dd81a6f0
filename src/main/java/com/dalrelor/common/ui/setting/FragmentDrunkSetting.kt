/*
 * Shows a settings page of four on/off switches and an inspection-interval field, and keeps them
 * in step with a settings object fetched through the presenter. Loading starts in lazyInitData,
 * which wires the listeners and then calls onUserVisible. The presenter returns the object to
 * onGetDrunkSettingParams, which stores it and sets the controls. From then on, each user change
 * edits that one stored object in place and passes it back through setDrunkSettingParams.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.DrunkSettingParams
import com.dalrelor.common.mvp.contract.FragmentDrunkSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentDrunkSettingPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.zcw.togglebutton.ToggleButton

class FragmentDrunkSetting : FragmentDrunkSettingContract.FragmentDrunkSettingView() {
    private val TAG = "FragmentDrunkSetting"
    /**
     * Holds the last object received from the presenter and is null until the first fetch returns.
     * Every handler mutates this same instance, so each send carries all current fields, not just
     * the one changed.
     */
    private var drunkSettingParams: DrunkSettingParams? = null
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else
            hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else
            hideLoadingDialog()
    }

    /**
     * Runs on each call, not only the first, so the page reloads its settings whenever this fires;
     * the answer comes back in onGetDrunkSettingParams.
     */
    override fun onUserVisible() {
        mPresenter?.getDrunkSettingParams()
    }

    override fun initInjector(): FragmentDrunkSettingContract.FragmentDrunkSettingPresenter {
        return FragmentDrunkSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_drunk_setting, container, false)
    }

    override fun lazyInitData() {
        view!!.findViewById<ToggleButton>(R.id.toggleDrunk).setOnToggleChanged {
            // A flag counts as on only when it equals 1. Only a state that differs from the stored
            // flag is sent. Before any settings have loaded, the comparison is against false and
            // the safe-call apply is skipped, so nothing is sent.
            if (it != (drunkSettingParams?.enabled == 1)) {
                drunkSettingParams?.apply {
                    enabled = if (it) 1 else 0
                    mPresenter?.setDrunkSettingParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleFire).setOnToggleChanged {
            if (it != (drunkSettingParams?.retroFire == 1)) {
                drunkSettingParams?.apply {
                    retroFire = if (it) 1 else 0
                    mPresenter?.setDrunkSettingParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleFace).setOnToggleChanged {
            if (it != (drunkSettingParams?.driverChange == 1)) {
                drunkSettingParams?.apply {
                    driverChange = if (it) 1 else 0
                    mPresenter?.setDrunkSettingParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleInspection).setOnToggleChanged {
            if (it != (drunkSettingParams?.inspection == 1)) {
                drunkSettingParams?.apply {
                    inspection = if (it) 1 else 0
                    mPresenter?.setDrunkSettingParams(this)
                }
            }
        }
        // Each edit is parsed as an Int. Only values from 0 to 1440 inclusive that differ from the
        // stored interval are sent.
        view!!.findViewById<EditText>(R.id.etInspectInterval)
            .addTextChangedListener(FPTextWatcher {
                try {
                    val value = view!!.findViewById<EditText>(R.id.etInspectInterval)
                        .text.toString()
                        .toInt()
                    // For example, "-5" parses but fails this range check and shows the error
                    // toast at the else branch. "1441" does the same.
                    if (value in 0..1440) {
                        // If no settings are loaded, the condition passes but the safe call below
                        // does nothing. With 30 stored, typing 45 sends 45, while typing 30 sends
                        // nothing.
                        if (drunkSettingParams == null || value != drunkSettingParams?.inspectInterval)
                            drunkSettingParams?.apply {
                                inspectInterval = value
                                mPresenter?.setDrunkSettingParams(this)
                            }
                    } else {
                        showToast(context, getString(R.string.inspect_interval_error))
                    }
                } catch (e: Exception) {
                    // Reached when toInt throws, as for empty text, letters or a number beyond Int
                    // range.
                    showToast(context, getString(R.string.inspect_interval_error))
                }
            })
        // Listeners are attached before the first fetch, so they are already in place when the
        // loaded values are written into the controls.
        onUserVisible()
    }

    override fun onGetDrunkSettingParams(data: DrunkSettingParams) {
        // The field is assigned before the controls are updated. Any listener that runs during the
        // updates below therefore compares against the new values and sends nothing.
        drunkSettingParams = data
        data?.let {
            if (it.enabled == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleDrunk).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleDrunk).setToggleOff()
            }
            if (it.retroFire == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleFire).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleFire).setToggleOff()
            }
            if (it.driverChange == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleFace).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleFace).setToggleOff()
            }
            if (it.inspection == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleInspection).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleInspection).setToggleOff()
            }
            // This setText triggers the text watcher. The parsed value then equals the just-stored
            // interval, so no send results.
            view!!.findViewById<EditText>(R.id.etInspectInterval)
                .setText(it.inspectInterval.toString())
        }
    }
}

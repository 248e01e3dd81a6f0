/*
 * Shows a driver-identification settings page of five on/off switches and an inspection-interval
 * field, and mirrors them against an IdentifyParams object loaded through the presenter.
 * lazyInitData attaches a listener to every control and then requests the settings.
 * onGetIdentifyParams stores the result, sets each control, and hides the fire and face rows when
 * those fields are null. After that, every user change edits the stored object in place and sends
 * it back through setIdentifyParams.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.dalrelor.common.R
import com.dalrelor.common.bean.IdentifyParams
import com.dalrelor.common.mvp.contract.FragmentIdentifySettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentIdentifySettingPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.zcw.togglebutton.ToggleButton

class FragmentIdentifySetting : FragmentIdentifySettingContract.FragmentIdentifySettingView() {
    private val TAG = "FragmentIdentifySetting"
    /**
     * Null until the first fetch returns. All handlers mutate and resend this one instance, so a
     * send after any single change carries every field as it currently stands.
     */
    private var identifyParams: IdentifyParams? = null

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
     * Requests the settings again on every call; the result arrives in onGetIdentifyParams.
     */
    override fun onUserVisible(){
        mPresenter?.getIdentifyParams()
    }
    override fun initInjector(): FragmentIdentifySettingContract.FragmentIdentifySettingPresenter {
        return FragmentIdentifySettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_identify_setting, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, TAG + " lazyInitData")
        view!!.findViewById<ToggleButton>(R.id.toggleDriver).setOnToggleChanged {
            // Only a switch state that differs from the stored flag is sent, where 1 means on and
            // any other value, including null, means off. With no settings loaded yet, the
            // safe-call apply makes the handler a no-op.
            if (it != (identifyParams?.driverIdentify == 1)) {

                identifyParams?.apply {
                    driverIdentify = if (it) 1 else 0
                    mPresenter?.setIdentifyParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleFire).setOnToggleChanged {
            if (it != (identifyParams?.retroFire == 1)) {
                identifyParams?.apply {
                    retroFire = if (it) 1 else 0
                    mPresenter?.setIdentifyParams(this)
                }
            }
        }
        // The card switch follows the same rule, writing 1 or 0 into card before resending the
        // whole object.
        view!!.findViewById<ToggleButton>(R.id.toggleCard).setOnToggleChanged {
            if (it != (identifyParams?.card == 1)) {
                identifyParams?.apply {
                    card = if (it) 1 else 0
                    mPresenter?.setIdentifyParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleFace).setOnToggleChanged {
            if (it != (identifyParams?.driverChange == 1)) {
                identifyParams?.apply {
                    driverChange = if (it) 1 else 0
                    mPresenter?.setIdentifyParams(this)
                }
            }
        }
        view!!.findViewById<ToggleButton>(R.id.toggleInspection).setOnToggleChanged {
            if (it != (identifyParams?.inspection == 1)) {
                identifyParams?.apply {
                    inspection = if (it) 1 else 0
                    mPresenter?.setIdentifyParams(this)
                }
            }
        }
        view!!.findViewById<EditText>(R.id.etInspectInterval)
            .addTextChangedListener(FPTextWatcher {
                try {
                    // Any text that parses as a Long is accepted, with no range check. Empty,
                    // non-numeric or out-of-Long-range text throws and shows the error toast. Once
                    // the page's view is gone, as when the user left within the delay, nothing is sent.
                    val value = (view ?: return@FPTextWatcher).findViewById<EditText>(R.id.etInspectInterval)
                        .text.toString()
                        .toLong()
                    // With 60 stored, typing 90 sends 90 and typing 60 sends nothing. If settings
                    // are not loaded, the safe call skips both the update and the send.
                    if (identifyParams==null||value != identifyParams?.inspectInterval)
                        identifyParams?.apply {
                            inspectInterval = value
                            mPresenter?.setIdentifyParams(this)
                        }
                } catch (e: Exception) {
                    showToast(context, getString(R.string.inspect_interval_error))
                }
            })
        // Requests the settings directly once the listeners are attached, so the loaded values
        // reach controls that are already wired.
        mPresenter?.getIdentifyParams()

    }

    override fun onGetIdentifyParams(data: IdentifyParams) {
        // Stored before any control is touched. Listener callbacks caused by the updates below,
        // such as the text watcher firing on setText, compare against these new values and send
        // nothing.
        identifyParams = data
        data?.let {
            if (it.driverIdentify == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleDriver).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleDriver).setToggleOff()
            }
            if (it.retroFire == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleFire).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleFire).setToggleOff()
            }
            if (it.card == 1) {
                view!!.findViewById<ToggleButton>(R.id.toggleCard).setToggleOn()
            } else {
                view!!.findViewById<ToggleButton>(R.id.toggleCard).setToggleOff()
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
            view!!.findViewById<EditText>(R.id.etInspectInterval)
                .setText(it.inspectInterval.toString())
            // A null retroFire hides the whole fire row, and a non-null value shows it again. The
            // fire switch itself was already set off above, since null is not 1.
            if (it.retroFire == null) {
                view!!.findViewById<LinearLayout>(R.id.llFire).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.llFire).visibility = View.VISIBLE

            }
            // driverChange works the same way for the face row, so the row's visibility can change
            // on each load.
            if (it.driverChange == null) {
                view!!.findViewById<LinearLayout>(R.id.llFace).visibility = View.GONE

            } else {
                view!!.findViewById<LinearLayout>(R.id.llFace).visibility = View.VISIBLE

            }

        }

    }
}

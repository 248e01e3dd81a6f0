/*
 * Loads and edits an anti-theft setting made of an on/off flag and a chosen signal source.
 * onUserVisible asks the presenter for the current state, and onGetTheftMode caches it in
 * theftModeData and fills the spinner and toggle from it. The listeners set up in lazyInitData
 * compare each user change against the cached values, update the cache and then send a new
 * TheftModeData to the presenter only when something differs. Until the first reply arrives, the
 * cache is null and both listeners ignore input.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.TheftModeData
import com.dalrelor.common.mvp.contract.FragmentTheftModeContract
import com.dalrelor.common.mvp.presenterImpl.FragmentTheftModePresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.zcw.togglebutton.ToggleButton

class FragmentTheftMode : FragmentTheftModeContract.FragmentTheftMode() {
    /**
     * Stays null until the first onGetTheftMode; it is then mutated in place by the listeners so
     * they can detect real changes.
     */
    private var theftModeData: TheftModeData? = null

    private val TAG = "FragmentTheftMode"

    override fun requestNetworkStart() {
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

    override fun onGetTheftMode(theftModeData: TheftModeData) {
        this.theftModeData = theftModeData
        theftModeData?.let {
            requireView().findViewById<Spinner>(R.id.spSignal).adapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, it.signal_source_list ?: ArrayList())
            // indexOfFirst returns -1 when no entry's id equals signal; the ?: 0 fallback applies
            // only when the list is null. For example, ids [3, 5] with signal 5 select position 1.
            requireView().findViewById<Spinner>(R.id.spSignal).setSelection(it.signal_source_list?.indexOfFirst { item -> item.id == it.signal } ?: 0)
            // Only a value of 1 turns the toggle on; any other value turns it off.
            if (it.enabled == 1) {
                requireView().findViewById<ToggleButton>(R.id.toggleTheftMode).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.toggleTheftMode).setToggleOff()
            }
        }
    }

    override fun initInjector(): FragmentTheftModeContract.FragmentTheftPresenter {
        return FragmentTheftModePresenterImpl()
    }

    override fun onUserVisible() {
        mPresenter?.getTheftMode()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_theft_mode, container, false)
    }

    override fun lazyInitData() {
        requireView().findViewById<ToggleButton>(R.id.toggleTheftMode).setOnToggleChanged {
            // A request is sent only when the new state differs from the cache. For example,
            // switching on while enabled is 0 sets the cache to 1 and sends TheftModeData(1,
            // signal). Values other than 0 and 1 never trigger a send.
            theftModeData?.let { data ->
                if (it && data.enabled == 0) {
                    data.enabled = 1
                    mPresenter?.setTheftMode(TheftModeData(1, data.signal))
                } else if (!it && data.enabled == 1) {
                    data.enabled = 0
                    mPresenter?.setTheftMode(TheftModeData(0, data.signal))
                }
            }
        }

        requireView().findViewById<Spinner>(R.id.spSignal).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                theftModeData?.let { data ->
                    if (data.signal != data.signal_source_list?.get(position)?.id ?: 0) {
                        data.signal = data.signal_source_list?.get(position)?.id ?: 0
                        mPresenter?.setTheftMode(TheftModeData(data.enabled, data.signal))
                    }
                }
            }

        }

        // Triggers the first fetch after both listeners are attached.
        onUserVisible()
    }
}

/*
 * Binds each ServerData entry to a row of editable server settings and writes edits straight back
 * into that same item. convert sets which controls show from isNew and greys or locks controls
 * from featureLock and ipLock. It then fills the address and port fields and attaches watchers and
 * click handlers that change the item. Apply and delete validate the item before passing it to the
 * callbacks from setOnServerSettingListener and setOnDeleteListener. setNetProtocolChange decides
 * whether the protocol spinner can be edited, then rebinds every row.
 */
package com.dalrelor.common.adapter

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.dalrelor.common.R
import com.dalrelor.common.bean.ServerData
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.showToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ServerSettingAdapter(data: List<ServerData>) :
    BaseQuickAdapter<ServerData, BaseViewHolder>(R.layout.item_server_list, data) {
    /**
     * True shows the alarm checkbox, spare-server layout and delete button, and false hides them;
     * it is only read inside convert, so a change shows after the rows are bound again.
     */
    var isNew = true

    /**
     * Both callbacks start as no-ops, so taps made before registration pass validation silently.
     */
    private var listener: (ServerData) -> Unit  = {}
    private var deleteListener: (ServerData) -> Unit  = {}

    fun setOnServerSettingListener(listener: (ServerData) -> Unit) {
        this.listener = listener
    }

    fun setOnDeleteListener(listener: (ServerData) -> Unit) {
        this.deleteListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: ServerData?) {
        if (helper == null) return
        // Holders stay out of the recycle pool, so a row's views, and the text watchers added to
        // them on every bind, are never reused for another item.
        helper.setIsRecyclable(false)
        if (!isNew) {
            helper.getView<CheckBox>(R.id.cbAlarmMsg)?.visibility = View.GONE
            helper.getView<LinearLayout>(R.id.sparellayout)?.visibility = View.GONE
            helper.getView<Button>(R.id.btnDelete)?.visibility = View.GONE
        } else {
            helper.getView<CheckBox>(R.id.cbAlarmMsg)?.visibility = View.VISIBLE
            helper.getView<LinearLayout>(R.id.sparellayout)?.visibility = View.VISIBLE
            helper.getView<Button>(R.id.btnDelete)?.visibility = View.VISIBLE
        }

        // A null item falls into the else branches, so its row shows as unlocked.
        if (item?.featureLock == 1) {
            helper.getView<TextView>(R.id.tvFeatureLock)?.visibility = View.VISIBLE
            helper.getView<CheckBox>(R.id.cbAlarmMsg)?.isClickable = false
        } else {
            helper.getView<TextView>(R.id.tvFeatureLock)?.visibility = View.GONE
            helper.getView<CheckBox>(R.id.cbAlarmMsg)?.isClickable = true
        }
        // The buttons are only recoloured, not disabled; their click handlers below check ipLock
        // again and show a toast instead.
        if (item?.ipLock == 1) {
            helper.getView<TextView>(R.id.tvIpLock)?.visibility = View.VISIBLE
            helper.getView<Button>(R.id.btnApply)?.setBackgroundColor(Color.GRAY)
            helper.getView<Button>(R.id.btnDelete)?.setTextColor(Color.GRAY)
        } else {
            helper.getView<TextView>(R.id.tvIpLock)?.visibility = View.GONE
            helper.getView<Button>(R.id.btnApply)
                ?.setBackgroundColor(mContext.resources.getColor(R.color.red_background))
            helper.getView<Button>(R.id.btnDelete)
                ?.setTextColor(mContext.resources.getColor(R.color.red_background))
        }

        val text = String.format(mContext.getString(R.string.server_name_index), item?.id)
        helper.setText(R.id.tvServerName, text)
        helper.getView<EditText>(R.id.etServerAddress).setText(item?.addr)
        // With a null item the field shows the literal text "null".
        helper.getView<EditText>(R.id.etServerPort).setText("${item?.port}")

        helper.getView<EditText>(R.id.etServerAddress).addTextChangedListener(FPTextWatcher {
            item?.addr = helper.getView<EditText>(R.id.etServerAddress).text.toString()
        })
        // Empty or non-numeric text makes toInt throw, and the catch ignores it, so the item keeps
        // its last valid port; clearing "8080" leaves port at 8080.
        helper.getView<EditText>(R.id.etServerPort).addTextChangedListener(FPTextWatcher {
            try {
                item?.port = helper.getView<EditText>(R.id.etServerPort).text.toString().toInt()
            } catch (e: Exception) {
            }
        })

        helper.getView<EditText>(R.id.etSpareIp).setText(item?.backupAddr)
        // backupPort can be null (see the ?: 0 below), in which case this field shows "null".
        helper.getView<EditText>(R.id.etSparePort).setText("${item?.backupPort}")


        helper.getView<EditText>(R.id.etSpareIp).addTextChangedListener(FPTextWatcher {
            item?.backupAddr = helper.getView<EditText>(R.id.etSpareIp).text.toString()
        })


        helper.getView<EditText>(R.id.etSparePort).addTextChangedListener(FPTextWatcher {
            try {
                item?.backupPort = helper.getView<EditText>(R.id.etSparePort).text.toString().toInt()
            } catch (e: Exception) {
            }
        })

        // Checks run in order (IP lock, main port in 0..65535, backup port with null read as 0),
        // and only the first failure is reported; for example, port 70000 gives net_port_error,
        // and only an item that passes every check reaches listener.
        helper.getView<Button>(R.id.btnApply).setOnClickListener {
            item?.let { it ->
                if (it.ipLock == 1) {
                    showToast(mContext, mContext.getString(R.string.ip_lock_error))
                } else if (it.port < 0 || it.port > 65535) {
                    showToast(mContext, mContext.getString(R.string.net_port_error))
                } else if ((it.backupPort ?: 0) < 0 || (it.backupPort ?: 0) > 65535) {
                    showToast(
                        mContext,
                        mContext.getString(R.string.net_spare_port_error)
                    )
                } else {
                    listener(it)
                }
            }
        }
        helper.getView<CheckBox>(R.id.cbAlarmMsg)?.apply {
            // A feature value of 0 means checked, and unchecking the box stores 1.
            isChecked = item?.feature == 0
            setOnCheckedChangeListener { _, isChecked ->
                item?.feature = if (isChecked) 0 else 1
            }
        }
        helper.getView<Spinner>(R.id.spProtocol)?.apply {
            // If editing is allowed, jttVer 0 or 1 selects the matching position and any other
            // value leaves the selection alone; otherwise the spinner is forced to position 1 and
            // disabled.
            if (canNetProtocolChange) {
                if (item?.jttVer == 0) {
                    this.setSelection(0)
                } else if (item?.jttVer == 1) {
                    this.setSelection(1)
                }
                this.isEnabled = true
            } else {
                this.setSelection(1)
                this.isEnabled = false
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The selected position is stored directly as jttVer.
                    item?.jttVer = position
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        helper.getView<Button>(R.id.btnDelete)?.setOnClickListener {
            item?.let {
                if (it.ipLock == 1) {
                    showToast(mContext, mContext.getString(R.string.ip_lock_error))
                } else {
                    // The item is only marked disabled here and is not removed from the adapter's
                    // data.
                    it.enable = 0
                    deleteListener(it)
                }
            }
        }
    }

    private var canNetProtocolChange = true
    /**
     * Only position 0 allows protocol changes; notifyDataSetChanged rebinds all rows so every
     * spinner picks up the new state.
     */
    fun setNetProtocolChange(position: Int) {
        canNetProtocolChange = position == 0
        notifyDataSetChanged()
    }
}

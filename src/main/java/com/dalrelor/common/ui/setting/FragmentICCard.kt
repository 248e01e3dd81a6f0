/*
 * Provides a form for reading and writing a driver's card details through the presenter. The query
 * button asks for the stored data, which arrives in onGetICCardInfo and overwrites all six fields.
 * The setting button validates three fields and sends all six as an ICCardData. The two expiry
 * fields are filled from a date picker: the platform DatePickerDialog from API 24 on, and
 * otherwise a ToastDialog that wraps a DatePicker. Network callbacks show the loading dialog at
 * the start and then either toast the message or hide the dialog.
 */
package com.dalrelor.common.ui.setting

import android.app.DatePickerDialog
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.ICCardData
import com.dalrelor.common.mvp.contract.FragmentICCardContract
import com.dalrelor.common.mvp.presenterImpl.FragmentICCardPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import kotlinx.android.synthetic.main.fragment_ic_card.view.*
import kotlinx.android.synthetic.main.holder_date.view.*
import java.util.Calendar

class FragmentICCard :
    FragmentICCardContract.FragmentICCardView() {
    private val TAG = "FragmentICCard"

    override fun requestNetworkStart() {
        showLoadingDialog(this.requireContext())
    }

    /**
     * This form has no swipe refresh, so there is no spinner to stop here.
     */
    override fun requestNetworkSuccess(msg: String) {
        if(msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if(msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    final override fun initInjector(): FragmentICCardContract.FragmentICCardPresenter =
        FragmentICCardPresenterImpl()

    final override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View =
        inflater!!.inflate(R.layout.fragment_ic_card, container, false)

    override fun lazyInitData() {
        Log.d(TAG,"$TAG lazyInitData")

        // Expiry fields get their text from the picker on click rather than being typed.
        view!!.etDriverExp.setOnClickListener { showDatePicker(view!!.etDriverExp) }
        view!!.etPracticeExp.setOnClickListener { showDatePicker(view!!.etPracticeExp) }

        view!!.btnQuery.setOnClickListener {
            // The answer comes back asynchronously through onGetICCardInfo.
            mPresenter?.queryICCard()
        }

        view!!.btnSetting.setOnClickListener {
            val driverName = view!!.etDriverName.text.toString().trim()
            // Only name, licence number and licence expiry are checked; practice number, practice
            // expiry and agency are sent as entered, even when empty.
            if(driverName.isEmpty()) {
                showToast(context, getString(R.string.please_input_correct_driver_name))
                return@setOnClickListener
            }
            val driverNumber = view!!.etDriverNumber.text.toString().trim()
            // Only the length is checked: 14 characters are rejected, while any 15 or 18
            // characters pass, whatever they are.
            if (driverNumber.length != 15 && driverNumber.length != 18) {
                showToast(context, getString(R.string.please_input_correct_driver_number))
                return@setOnClickListener
            }
            val driverExp = view!!.etDriverExp.text.toString().trim()
            if (driverExp.isEmpty()) {
                showToast(context, getString(R.string.please_input_correct_driver_time_limit))
                return@setOnClickListener
            }

            val practiceNumber = view!!.etPracticeNumber.text.toString().trim()
            val practiceExp = view!!.etPracticeExp.text.toString().trim()
            val agency = view!!.etAgency.text.toString().trim()

            // Arguments are positional, in the same order as the properties that onGetICCardInfo
            // reads back into the same fields.
            mPresenter?.setICCard(
                ICCardData(
                    driverName,
                    driverNumber,
                    driverExp,
                    practiceNumber,
                    practiceExp,
                    agency
                )
            )
        }
    }

    override fun onGetICCardInfo(icCardData: ICCardData) {
        icCardData?.let {
            // Each received value replaces whatever the user has typed in the matching field.
            view!!.etDriverName.setText(it.driverName)
            view!!.etDriverNumber.setText(it.drivingLicenseNum)
            view!!.etDriverExp.setText(it.drivingLicenseValidTerm)
            view!!.etPracticeNumber.setText(it.qualificationNum)
            view!!.etPracticeExp.setText(it.qualificationValidTerm)
            view!!.etAgency.setText(it.certifyingAuthority)
        }
    }

    private fun showDatePicker(editText: EditText) {
        // A fresh Calendar starts at the current date, so the picker opens on today rather than on
        // the date already in the field.
        val calendar = Calendar.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val datePickerDialog = DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    editText.setText(DateUtil.getSystemDate(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
            )
            datePickerDialog.show()
        } else {
            ToastDialog(requireContext()).apply {
                setTitle(getString(R.string.time_picker))
                setMainView(
                    LayoutInflater.from(context).inflate(R.layout.holder_date, null)
                        .apply {
                            // Changing the date only updates calendar; the field is written only
                            // when the user confirms.
                            datePicker.init(
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE)
                            ) { _, year, month, dayOfMonth ->
                                // 注意monthOfYear参数的取值范围是0~11
                                calendar.set(year, month, dayOfMonth)
                            }
                        })
                setNegativeButton(getString(R.string.cancel), null)
                setPositiveButton(getString(R.string.confirm)) {
                    dismiss()
                    // Confirming without touching the picker writes today's date.
                    editText.setText(DateUtil.getSystemDate(calendar.time))
                }
            }.show()
        }
    }
}

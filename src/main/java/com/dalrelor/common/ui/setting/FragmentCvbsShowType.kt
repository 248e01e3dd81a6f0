/*
 * Shows a CVBS display layout as a grid, lets the user change the layout, the stream feeding each
 * grid box and an output mode, and sends the choice through the presenter. lazyInitData wires the
 * layout spinner and the setting button, then calls onUserVisible, which asks the presenter for
 * data. The presenter's answer reaches onGetCvbsShowType, which fills the spinner and radio group
 * and draws the grid through initMyFrameView and getItemView. The fields result and selectData
 * hold the received data and the shown layout, and they are edited in place, so the button sends
 * whatever the user last chose.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.BoxData
import com.dalrelor.common.bean.CvbsShowTypeData
import com.dalrelor.common.bean.CvbsShowTypeParams
import com.dalrelor.common.bean.CvbsShowTypeResult
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentCvbsContract
import com.dalrelor.common.mvp.presenterImpl.FragmentCvbsPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.MyFrameView
import com.google.gson.Gson

class FragmentCvbsShowType :
    FragmentCvbsContract.FragmentCvbsView() {
    private val TAG = "FragmentCvbsShowType"
    /**
     * Holds the last data from the presenter; curCvbsShowTypeId is overwritten when the user picks
     * another layout, so it doubles as the pending choice the button sends.
     */
    private var result: CvbsShowTypeResult? = null
    /**
     * Refers to the same object as an entry of result.cvbsShowTypeList, so channel edits made by
     * the box spinners land in the list the button reads.
     */
    private var selectData: CvbsShowTypeData? = null
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message only shows a toast; only an empty one closes the loading dialog here.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.length > 0)
            showToast(context, msg)
        else
            hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.length > 0)
            showToast(context, msg)
        else
            hideLoadingDialog()
    }

    override fun initInjector(): FragmentCvbsContract.FragmentCvbsPresenter {
        return FragmentCvbsPresenterImpl()
    }

    /**
     * Runs each time the fragment becomes visible, so the layout is fetched again rather than
     * cached.
     */
    override fun onUserVisible() {
        mPresenter?.getCvbsShowType()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_cvbs_setting, container, false)
    }

    override fun lazyInitData() {
        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (result != null) {
                    result?.let {
                        // Guards against a position past the end of the list.
                        if (it.cvbsShowTypeList.size > position) {
                            val data = it.cvbsShowTypeList[position]
                            // Picking the type that is already current does nothing, so the
                            // setSelection call in onGetCvbsShowType does not redraw a grid that
                            // method draws itself. Example: current id 1, user picks position 1
                            // with typeId 2, so cur becomes 2 and a 2 by 2 grid is drawn.
                            if (data.typeId != it.curCvbsShowTypeId) {
                                selectData = data
                                it.curCvbsShowTypeId = data.typeId
                                initMyFrameView(
                                    data.boxBoundary,
                                    data.box_list
                                )
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            if (result != null) {
                result?.let { result ->
                    result.outputType?.let {
                        // Only rewritten when the server sent an outputType, since the mode row is
                        // shown only then; rbNMode gives 1, rbPMode gives 0, and no checked button
                        // gives null.
                        result.outputType = when (requireView().findViewById<RadioGroup>(R.id.rgCvbsMode).checkedRadioButtonId) {
                            R.id.rbNMode -> 1
                            R.id.rbPMode -> 0
                            else -> null
                        }
                    }
                    // Sends the current id with the box_list of the entry that has that id; the !!
                    // throws if no entry matches instead of sending.
                    mPresenter?.let { presenter ->
                        val params = CvbsShowTypeParams(
                            result.curCvbsShowTypeId, result.cvbsShowTypeList.firstOrNull { it.typeId == result.curCvbsShowTypeId }?.box_list!!, result.outputType
                        )
                        Log.d(TAG, Gson().toJson(params))
                        presenter.setCvbsShowType(params)
                    }
                }
            }
        }

        onUserVisible()
    }

    /**
     * Builds a fixed result of three layouts, 1, 4 and 6 boxes, and passes it to onGetCvbsShowType
     * as if it came from the presenter. In the six-box layout, start runs 0 to 2 in the first
     * value and 0 to 1 in the second, matching boundary [3, 2].
     */
    private fun testData() {
        val result = CvbsShowTypeResult(
            curCvbsShowTypeId = 1,
            cvbsShowTypeList = mutableListOf(
                CvbsShowTypeData(
                    boxBoundary = listOf(1, 1),
                    box_list = mutableListOf(
                        BoxData(
                            boxIndex = 0,
                            palaceChn = 1,
                            size = listOf(1, 1),
                            start = listOf(0, 0)
                        )
                    ),
                    name = getString(R.string.one_square_grid),
                    typeId = 1
                ),
                CvbsShowTypeData(
                    boxBoundary = listOf(2, 2),
                    box_list = mutableListOf(
                        BoxData(
                            boxIndex = 0,
                            palaceChn = 1,
                            size = listOf(1, 1),
                            start = listOf(0, 0)
                        ),
                        BoxData(
                            boxIndex = 1,
                            palaceChn = 2,
                            size = listOf(1, 1),
                            start = listOf(1, 0)
                        ),
                        BoxData(
                            boxIndex = 2,
                            palaceChn = 3,
                            size = listOf(1, 1),
                            start = listOf(0, 1)
                        ),
                        BoxData(
                            boxIndex = 3,
                            palaceChn = 4,
                            size = listOf(1, 1),
                            start = listOf(1, 1)
                        )
                    ),
                    name = getString(R.string.four_square_grid),
                    typeId = 2
                ),
                CvbsShowTypeData(
                    boxBoundary = listOf(3, 2),
                    box_list = mutableListOf(
                        BoxData(
                            boxIndex = 0,
                            palaceChn = 1,
                            size = listOf(1, 1),
                            start = listOf(0, 0)
                        ),
                        BoxData(
                            boxIndex = 1,
                            palaceChn = 2,
                            size = listOf(1, 1),
                            start = listOf(1, 0)
                        ),
                        BoxData(
                            boxIndex = 2,
                            palaceChn = 3,
                            size = listOf(1, 1),
                            start = listOf(2, 0)
                        ),
                        BoxData(
                            boxIndex = 3,
                            palaceChn = 4,
                            size = listOf(1, 1),
                            start = listOf(0, 1)
                        ),
                        BoxData(
                            boxIndex = 4,
                            palaceChn = 5,
                            size = listOf(1, 1),
                            start = listOf(1, 1)
                        ),
                        BoxData(
                            boxIndex = 5,
                            palaceChn = 6,
                            size = listOf(1, 1),
                            start = listOf(2, 1)
                        )
                    ),
                    name = getString(R.string.six_square_grid),
                    typeId = 3
                ),
            )
        )
        onGetCvbsShowType(result)
    }

    /**
     * Draws only when the boundary has exactly two values; it clears the old boxes first so
     * switching layouts does not stack views. Each box is placed from start[0], start[1] with
     * extent size[0], size[1], so in the 2 by 2 layout box 3 sits at (1, 1) with size (1, 1).
     */
    private fun initMyFrameView(boxBoundary: List<Int>, boxList: List<BoxData>) {
        if (boxBoundary.size == 2) {
            requireView().findViewById<MyFrameView>(R.id.myFrameView).clearItem()
            requireView().findViewById<MyFrameView>(R.id.myFrameView).changeSize(boxBoundary[0], boxBoundary[1])
            boxList.forEach {
                requireView().findViewById<MyFrameView>(R.id.myFrameView).addItemView(
                    getItemView(it.boxIndex, it.palaceChn),
                    it.start[0],
                    it.start[1],
                    it.size[0],
                    it.size[1]
                )
            }
        }
    }

    /**
     * Builds one grid cell whose spinner lists HeartbeatManager.streamList; if that list is null
     * the cell gets no adapter and no listener.
     */
    private fun getItemView(boxIndex: Int, palaceChn: Int): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.holder_cvbs_show_type, null)
        HeartbeatManager.streamList?.run {
            itemView.findViewById<Spinner>(R.id.spPalaceChn).adapter = ArrayAdapter(
                itemView.context,
                R.layout.item_spinner_text,
                this
            )
            // Preselects the stream whose ID equals the box's palaceChn; if several match, the
            // last one wins, and if none does, the spinner keeps its default position.
            HeartbeatManager.streamList?.forEachIndexed { index, streamData ->
                if (streamData.ID == palaceChn) {
                    itemView.findViewById<Spinner>(R.id.spPalaceChn).setSelection(index)
                }
            }
            itemView.findViewById<Spinner>(R.id.spPalaceChn).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Writes the chosen stream ID into the selectData box with the same boxIndex; if
                // the stream list or entry is null, the box's original palaceChn is written back.
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    selectData?.box_list
                        ?.run {
                            firstOrNull { it.boxIndex == boxIndex }
                                ?.palaceChn = HeartbeatManager.streamList?.get(position)?.ID ?: palaceChn
                        }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        return itemView
    }

    /**
     * Stores the data, fills the layout spinner and selects the entry whose typeId equals
     * curCvbsShowTypeId.
     */
    override fun onGetCvbsShowType(data: CvbsShowTypeResult) {
        result = data
        data?.run {
            requireView().findViewById<Spinner>(R.id.spinner)?.run {
                this.adapter = ArrayAdapter<CvbsShowTypeData>(
                    requireContext(),
                    R.layout.item_spinner_text,
                    data.cvbsShowTypeList ?: emptyList()
                )
                data.cvbsShowTypeList?.run {
                    this.forEachIndexed { index, cvbsShowTypeData ->
                        if (cvbsShowTypeData.typeId == data.curCvbsShowTypeId)
                            setSelection(index)
                    }
                }
            }
        }

        // The mode row stays hidden when outputType is null; 0 checks rbPMode and 1 checks
        // rbNMode, and any other value leaves the group as it was.
        data?.outputType?.run {
            requireView().findViewById<LinearLayout>(R.id.llCvbsMode).visibility = View.VISIBLE
            when (this) {
                0 -> requireView().findViewById<RadioGroup>(R.id.rgCvbsMode).check(R.id.rbPMode)
                1 -> requireView().findViewById<RadioGroup>(R.id.rgCvbsMode).check(R.id.rbNMode)
            }
        }

        data?.run {
            // Draws the current layout and makes it selectData; if no entry matches the current
            // id, the grid and selectData stay as they were.
            data.cvbsShowTypeList?.firstOrNull {
                it.typeId == data.curCvbsShowTypeId
            }?.run {
                selectData = this
                initMyFrameView(this.boxBoundary, this.box_list)
            }
        }

    }
}

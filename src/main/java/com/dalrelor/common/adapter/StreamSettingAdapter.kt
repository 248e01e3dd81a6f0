/*
 * Binds each StreamData to one expandable settings row: it shows or hides sub-rows by whether a
 * field is null or -1, preselects the spinners from the item's values, and wires the toggles and
 * buttons. Sure and Reset build a new StreamData holding the ID plus the values read from the
 * widgets, and pass it to the settings listener. Audio-enable state is not in StreamData; it comes
 * from cameraEnableList, matched by ID, and changes go out through the camera-enable listener.
 * Both listeners are read when a click happens, but cameraEnableList is read only at bind time and
 * when a row expands.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.CameraEnable
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.ResolutionMapData
import com.dalrelor.common.bean.StreamData
import com.dalrelor.common.manager.HeartbeatManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zcw.togglebutton.ToggleButton

class StreamSettingAdapter(data: List<StreamData>) :
    BaseQuickAdapter<StreamData, BaseViewHolder>(R.layout.item_stream_setting_list, data) {

    private var lastExpansePosition = 0

    /**
     * Defaults to a no-op, so clicks before registration are ignored. It receives a partial
     * StreamData: the ID plus only the fields that the firing control sets.
     */
    private var settingListener: (StreamData) -> Unit = { _ -> }
    /**
     * Receives a CameraEnable holding the row's ID and audio_enable as 1 or 0.
     */
    private var cameraEnableListener: (CameraEnable) -> Unit = { _ -> }
    /**
     * Assigning this does not refresh rows that are already bound; the new value shows on the next
     * bind or when a row is expanded.
     */
    var cameraEnableList: CameraEnableList? = null

    fun setOnSettingListener(listener: (StreamData) -> Unit) {
        this.settingListener = listener
    }

    fun setOnCameraEnableListener(listener: (CameraEnable) -> Unit) {
        this.cameraEnableListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: StreamData?) {
        if (helper != null) {
            // Non-recyclable holders keep their views paired with the item captured by this bind's
            // click closures.
            helper.setIsRecyclable(false)
            helper.setText(R.id.tvType, "${mContext.getString(R.string.record_id)}${item?.name}")

            // Spinner positions are 0 = none, 1 = horizontal, 2 = vertical. h_mirror is checked
            // first, so h_mirror=1 with v_mirror=1 selects position 1.
            val mirrorView = helper.getView<Spinner>(R.id.spMirror)
            if (item?.h_mirror == 1) {
                mirrorView.setSelection(1)
            } else if (item?.v_mirror == 1) {
                mirrorView.setSelection(2)
            } else {
                mirrorView.setSelection(0)
            }

            // llRotate is hidden when h_mirror is null or -1. It is never made visible here, so
            // otherwise the layout's own visibility applies.
            if (item?.h_mirror == null) {
                helper.getView<LinearLayout>(R.id.llRotate).visibility = View.GONE
            } else {
                if (item.h_mirror == -1) {
                    helper.getView<LinearLayout>(R.id.llRotate).visibility = View.GONE
                }
            }

            // -1 and null both mean the stream has no enable switch; any other value shows the
            // toggle.
            if (item?.enabled == null) {
                helper.getView<ToggleButton>(R.id.toggle).visibility = View.GONE
            } else {
                if (item.enabled == -1) {
                    helper.getView<ToggleButton>(R.id.toggle).visibility = View.GONE
                } else {
                    helper.getView<ToggleButton>(R.id.toggle).visibility = View.VISIBLE
                }
            }

            // Only exactly 1 counts as on; 0, -1 or null all give the off state.
            if (item?.enabled == 1) {
                helper.getView<ToggleButton>(R.id.toggle)?.setToggleOn()
            } else {
                helper.getView<ToggleButton>(R.id.toggle)?.setToggleOff()
            }

            helper.getView<ToggleButton>(R.id.toggle).setOnToggleChanged { on ->
                val streamData = StreamData(ID = item?.ID ?: 0).apply { enabled = if (on) 1 else 0 }
                settingListener(streamData)
            }

            // Toggles the detail panel and swaps the arrow icon. On expanding, it re-reads audio
            // state from cameraEnableList, so data assigned after binding is shown.
            helper.getView<ImageView>(R.id.ivMore).setOnClickListener {
                if (helper.getView<LinearLayout>(R.id.llMore)?.visibility == View.GONE) {
                    helper.getView<LinearLayout>(R.id.llMore)?.visibility = View.VISIBLE
                    helper.setImageResource(R.id.ivMore, R.mipmap.setting_down)

                    // With no entry for this ID, the audio row keeps whatever visibility and
                    // toggle state it already had.
                    val cameraEnable = cameraEnableList?.stream?.find { item != null && it.ID == item.ID }
                    cameraEnable?.let {
                        if (it.audio_enable == null) {
                            helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.GONE
                        } else {
                            if (it.audio_enable == -1) {
                                helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.GONE
                            } else {
                                helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.VISIBLE
                            }
                        }

                        if (it.audio_enable == 1) {
                            helper.getView<ToggleButton>(R.id.tbAudioEnable)?.setToggleOn()
                        } else {
                            helper.getView<ToggleButton>(R.id.tbAudioEnable)?.setToggleOff()
                        }
                    }

                    lastExpansePosition = helper.layoutPosition
                } else {
                    helper.getView<LinearLayout>(R.id.llMore)?.visibility = View.GONE
                    helper.setImageResource(R.id.ivMore, R.mipmap.setting_up)
                }
            }

            // Same audio logic as on expand, applied once at bind time.
            val cameraEnable = cameraEnableList?.stream?.find { item != null && it.ID == item.ID }
            cameraEnable?.let {
                if (it.audio_enable == null) {
                    helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.GONE
                } else {
                    if (it.audio_enable == -1) {
                        helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.GONE
                    } else {
                        helper.getView<LinearLayout>(R.id.llAudioEnable).visibility = View.VISIBLE
                    }
                }

                if (it.audio_enable == 1) {
                    helper.getView<ToggleButton>(R.id.tbAudioEnable)?.setToggleOn()
                } else {
                    helper.getView<ToggleButton>(R.id.tbAudioEnable)?.setToggleOff()
                }
            }

            // With mirrorList, mirror is an entry id, and the spinner selects that entry's
            // position. An unknown id makes find return null, so indexOf gives -1, which is
            // coerced to 0. Without a list, mirror is used directly as the position, so -1 becomes
            // 0.
            val mirror = item?.mirror ?: 0
            val spRotate: Spinner = helper.getView(R.id.spRotate)

            if (item?.mirrorList != null) {
                spRotate.adapter =
                    ArrayAdapter(mContext, R.layout.item_spinner_text, item.mirrorList!!)
                spRotate.setSelection(item.mirrorList!!.indexOf(item.mirrorList!!.find { it.id == mirror }).coerceAtLeast(0))
            } else {
                spRotate.setSelection(mirror.coerceAtLeast(0))
            }

            // Like llRotate, llSp is only hidden here, when mirror is null or -1.
            if (item?.mirror == null) {
                helper.getView<LinearLayout>(R.id.llSp)?.visibility = View.GONE
            } else {
                if (item.mirror == -1) {
                    helper.getView<LinearLayout>(R.id.llSp)?.visibility = View.GONE
                }
            }

            // 根据机型分辨率列表对齐实际分辨率
            val resolution = item?.resolution ?: 0
            // Keeps the entries of the shared resolution map whose resolution this stream lists,
            // in the map's order. If the map is null, the list is empty and the spinner has no
            // entries.
            val resolutionformatList = HeartbeatManager.getResolutionMap()?.filter {
                item?.resolutionitem?.contains(it.resolution) == true
            } ?: emptyList()
            helper.getView<Spinner>(R.id.spResolution).adapter = ArrayAdapter<ResolutionMapData>(mContext, R.layout.item_spinner_text, resolutionformatList)
            // Selects the last matching entry. If none matches, the spinner stays at its default
            // position.
            resolutionformatList.forEachIndexed { index, resolutionMapData ->
                if (resolutionMapData.resolution == resolution) {
                    helper.getView<Spinner>(R.id.spResolution).setSelection(index)
                }
            }

            // Quality and fps are 1-based and spinner positions are 0-based: quality 3 gives
            // position 2. Null or 0 falls back to position 0.
            val quality = (item?.quality ?: 1) - 1
            helper.getView<Spinner>(R.id.spQuality).setSelection(quality.coerceAtLeast(0))

            val fps = (item?.fps ?: 1) - 1
            helper.getView<Spinner>(R.id.spRate).setSelection(fps.coerceAtLeast(0))

            // The bit-rate field is shown and filled only when there is a real value, meaning not
            // null and not -1.
            if (item?.bitrate == null) {
                helper.getView<LinearLayout>(R.id.llBitRate).visibility = View.GONE
            } else {
                if (item.bitrate == -1) {
                    helper.getView<LinearLayout>(R.id.llBitRate).visibility = View.GONE
                } else {
                    helper.getView<LinearLayout>(R.id.llBitRate).visibility = View.VISIBLE
                    helper.setText(R.id.etBitRate, item?.bitrate?.toString())
                }
            }

            // Values are read from the widgets at click time, so unsaved spinner changes are what
            // get sent.
            helper.getView<Button>(R.id.btnSure).setOnClickListener {
                val streamData = StreamData(ID = item?.ID ?: 0)

                if (item?.mirrorList != null) {
                    // Maps the selected position back to the entry's id. Without a list, the
                    // position itself is sent as mirror.
                    streamData.mirror = item.mirrorList!!.get(helper.getView<Spinner>(R.id.spRotate).selectedItemPosition)?.id
                } else {
                    streamData.mirror = helper.getView<Spinner>(R.id.spRotate).selectedItemPosition
                }

                // With no matching resolutions, resolution is left unset on the outgoing object.
                if (resolutionformatList.isNotEmpty()) {
                    streamData.resolution = resolutionformatList[helper.getView<Spinner>(R.id.spResolution).selectedItemPosition].resolution
                }

                streamData.quality = helper.getView<Spinner>(R.id.spQuality).selectedItemPosition + 1

                streamData.fps = helper.getView<Spinner>(R.id.spRate).selectedItemPosition + 1

                // The choice is also written into item itself, so a later rebind preselects it.
                // For example, position 2 gives v_mirror 1 and h_mirror 0.
                when (helper.getView<Spinner>(R.id.spMirror).selectedItemPosition) {
                    0 -> {
                        item?.v_mirror = 0
                        item?.h_mirror = 0
                    }
                    1 -> {
                        item?.v_mirror = 0
                        item?.h_mirror = 1
                    }
                    2 -> {
                        item?.v_mirror = 1
                        item?.h_mirror = 0
                    }
                }
                streamData.v_mirror = item?.v_mirror
                streamData.h_mirror = item?.h_mirror

                // Bit rate is sent only while its row is visible. Empty or non-numeric text such
                // as "abc" throws, is swallowed, and leaves bitrate unset.
                if (helper.getView<LinearLayout>(R.id.llBitRate).visibility == View.VISIBLE) {
                    try {
                        val bitRate = helper.getView<EditText>(R.id.etBitRate).text.toString().toInt()
                        streamData.bitrate = bitRate
                    } catch (e: Exception) {
                    }
                }

                // Settings are sent first. Audio follows only if its row is visible, which needs a
                // matching cameraEnableList entry whose audio_enable is not -1.
                settingListener(streamData)

                if (helper.getView<LinearLayout>(R.id.llAudioEnable).visibility == View.VISIBLE) {
                    cameraEnableListener(CameraEnable(item?.ID ?: 0, audio_enable = if (helper.getView<ToggleButton>(R.id.tbAudioEnable).isToggleOn()) 1 else 0))
                }
            }

            // Reset moves every spinner to its first position and sends the matching defaults:
            // mirror 0, the first filtered resolution, quality 1, fps 1 and no mirroring.
            helper.getView<Button>(R.id.btnReset).setOnClickListener {
                val streamData = StreamData(ID = item?.ID ?: 0)

                helper.getView<Spinner>(R.id.spRotate).setSelection(0)
                streamData.mirror = 0

                if (resolutionformatList.isNotEmpty()) {
                    helper.getView<Spinner>(R.id.spResolution).setSelection(0)
                    streamData.resolution = resolutionformatList.get(0).resolution
                }

                helper.getView<Spinner>(R.id.spQuality).setSelection(0)
                streamData.quality = 1

                helper.getView<Spinner>(R.id.spRate).setSelection(0)
                streamData.fps = 1

                helper.getView<Spinner>(R.id.spMirror).setSelection(0)
                item?.v_mirror = 0
                item?.h_mirror = 0
                streamData.v_mirror = item?.v_mirror
                streamData.h_mirror = item?.h_mirror

                // The edit field is not cleared, so the item's stored bit rate is resent rather
                // than a default.
                streamData.bitrate = item?.bitrate

                settingListener(streamData)

                // Resetting audio turns it on and reports 1, but only when the audio row is shown.
                if (helper.getView<LinearLayout>(R.id.llAudioEnable).visibility == View.VISIBLE) {
                    helper.getView<ToggleButton>(R.id.tbAudioEnable).setToggleOn()
                    cameraEnableListener(CameraEnable(item?.ID ?: 0, audio_enable = 1))
                }
            }
        }
    }
}

/*
 * Builds a settings screen where a column of TextView buttons picks pages in a vertical ViewPager2
 * that the user cannot swipe. initVisible rebuilds two parallel lists, the page classes and their
 * buttons, from the DisplayInfo flags held by HeartbeatManager. It then shows or hides each
 * button, rewires the click listeners and reselects the remembered position. SettingAdapter reads
 * the same page-class list, creates each page by reflection and gives it an id made from its class
 * name and position. lastSelectPosition is shared by button clicks, rebuilds and onUserVisible,
 * which moves away from the simulate-alarm page whenever the screen becomes visible again.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dalrelor.common.R
import com.dalrelor.common.bean.DisplayInfo
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.util.hideLoadingDialog
import com.monke.basemvplib.IPresenter
import com.monke.basemvplib.LazyFragment
import kotlinx.android.synthetic.main.fragment_setting.*

class FragmentSetting : LazyFragment<IPresenter>() {
    private val TAG = this::class.java.simpleName
    // Page classes in display order, in step with buttons. The adapter holds this same ArrayList,
    // so clearing and refilling it in initVisible changes what the adapter reports. The pager only
    // sees the change after notifyDataSetChanged.
    private val fragments = arrayListOf<Class<*>>()
    private var hasVisibleData = false
    // Buttons in the same order as fragments: the button at index i opens the page at index i.
    // Both lists must gain entries in pairs, or clicks open the wrong page.
    private val buttons = ArrayList<TextView>()
    // Index of the last clicked button. It is kept by index and not by page, so a rebuild that
    // adds or removes pages before it makes the same index select whichever page now sits there.
    private var lastSelectPosition = 0

    // The inflater is force-unwrapped, so a null inflater throws here. The view is not attached to
    // container because the fragment machinery adds it.
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_setting, container, false)
    }

    // Orientation, scrollbar fade and disabled user input are set before the adapter is attached,
    // so pages change only through the button clicks wired in initVisible.
    override fun lazyInitData() {
        vpSetting.orientation = ViewPager2.ORIENTATION_VERTICAL
        vpSetting.scrollBarFadeDuration = 0
        vpSetting.isUserInputEnabled = false
        // The adapter is created while fragments may still be empty. The initVisible call below
        // fills the list and notifies the adapter.
        settingAdapter = SettingAdapter(this, fragments)
        vpSetting.adapter = settingAdapter
        // With no cached DisplayInfo, a query is started whose callback rebuilds the page list.
        // The direct call below still runs at once with the cached value, which may be null. In
        // that case the list is first built with the null-info defaults and rebuilt again whenever
        // the callback delivers.
        if (HeartbeatManager.displayInfo == null) {
            HeartbeatManager.queryDisplayInfo {
                initVisible(it)
            }
        }
        initVisible(HeartbeatManager.displayInfo)
        // Each tip row toggles its section between VISIBLE and GONE. A section that is INVISIBLE
        // counts as hidden, so a tap makes it VISIBLE.
        llInstallTip.setOnClickListener {
            if (llInstall.visibility == View.VISIBLE) {
                llInstall.visibility = View.GONE
            } else {
                llInstall.visibility = View.VISIBLE
            }
        }
        llBasicTip.setOnClickListener {
            if (llBasic.visibility == View.VISIBLE) {
                llBasic.visibility = View.GONE
            } else {
                llBasic.visibility = View.VISIBLE
            }
        }
        llSaveTip.setOnClickListener {
            if (llSave.visibility == View.VISIBLE) {
                llSave.visibility = View.GONE
            } else {
                llSave.visibility = View.VISIBLE
            }
        }
        llAlarmTip.setOnClickListener {
            if (llAlarm.visibility == View.VISIBLE) {
                llAlarm.visibility = View.GONE
            } else {
                llAlarm.visibility = View.VISIBLE
            }
        }
        llOtherTip.setOnClickListener {
            if (llOther.visibility == View.VISIBLE) {
                llOther.visibility = View.GONE
            } else {
                llOther.visibility = View.VISIBLE
            }
        }
    }


    // Created in lazyInitData and null before that. It is accessed with ?. so a rebuild that runs
    // earlier skips the notify step.
    private var settingAdapter: SettingAdapter? = null

    // Each time the screen becomes visible, the simulate-alarm page is left first. The DisplayInfo
    // query is then retried if nothing is cached yet, which lets a failed or pending earlier query
    // be repeated.
    override fun onUserVisible() {
        hideImitatePage()
        if (HeartbeatManager.displayInfo == null) {
            HeartbeatManager.queryDisplayInfo {
                initVisible(it)
            }
        }
    }

    // Closes any loading dialog that a child page may have left open when this screen is hidden.
    override fun onUserInvisible() {
        hideLoadingDialog()
    }

    // Rebuilds both lists from scratch on every call, so repeated calls from the query callback
    // and onUserVisible do not duplicate entries. Each section below adds its page and button only
    // when shown. The order of the sections therefore fixes the page indices.
    private fun initVisible(displayInfo: DisplayInfo?) {
        fragments.clear()
        buttons.clear()

        // The quick page differs from every other section: a null displayInfo hides it instead of
        // showing it.
        if (displayInfo != null) {
            var visible = false
            // Needs fastSetting equal to 1 and a non-empty fastArray. For example, fastSetting = 1
            // with an empty fastArray leaves visible false and hides the button.
            if (displayInfo.fastSetting != null && displayInfo.fastSetting == 1 && displayInfo.fastArray != null && displayInfo.fastArray!!.isNotEmpty()) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentQuick::class.java)
                buttons.add(tvQuick)
                tvQuick.visibility = View.VISIBLE
            } else {
                tvQuick.visibility = View.GONE
            }
        } else {
            tvQuick.visibility = View.GONE
        }

        // From here on, each section follows one rule. A null displayInfo shows the page. A
        // non-null one shows it only when its flag equals 1, so a flag of 0, 2 or null hides it.
        // For example, dsmDemarcate = 0 hides the DSM button.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.dsmDemarcate != null && displayInfo.dsmDemarcate == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentDsm::class.java)
                buttons.add(tvDsm)
                tvDsm.visibility = View.VISIBLE
            } else {
                tvDsm.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentDsm::class.java)
            buttons.add(tvDsm)
            tvDsm.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.adasDemarcate != null && displayInfo.adasDemarcate == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentAdas::class.java)
                buttons.add(tvAdas)
                tvAdas.visibility = View.VISIBLE
            } else {
                tvAdas.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentAdas::class.java)
            buttons.add(tvAdas)
            tvAdas.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.aisleDemarcate != null && displayInfo.aisleDemarcate == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentPassageway::class.java)
                buttons.add(tvPassageway)
                tvPassageway.visibility = View.VISIBLE
            } else {
                tvPassageway.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentPassageway::class.java)
            buttons.add(tvPassageway)
            tvPassageway.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.wheelDemarcate != null && displayInfo.wheelDemarcate == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentWheel::class.java)
                buttons.add(tvWheel)
                tvWheel.visibility = View.VISIBLE
            } else {
                tvWheel.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentWheel::class.java)
            buttons.add(tvWheel)
            tvWheel.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.bsdDemarcate != null && displayInfo.bsdDemarcate == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentBsdItem::class.java)
                buttons.add(tvBsd)
                tvBsd.visibility = View.VISIBLE
            } else {
                tvBsd.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentBsdItem::class.java)
            buttons.add(tvBsd)
            tvBsd.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.loadSetting != null && displayInfo.loadSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentLoadSetting::class.java)
                buttons.add(tvLoadSetting)
                tvLoadSetting.visibility = View.VISIBLE
            } else {
                tvLoadSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentLoadSetting::class.java)
            buttons.add(tvLoadSetting)
            tvLoadSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.cvbsSetting != null && displayInfo.cvbsSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentCvbsShowType::class.java)
                buttons.add(tvCvbsSetting)
                tvCvbsSetting.visibility = View.VISIBLE
            } else {
                tvCvbsSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentCvbsShowType::class.java)
            buttons.add(tvCvbsSetting)
            tvCvbsSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.carSetting != null && displayInfo.carSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentCarInfo::class.java)
                buttons.add(tvCarInfo)
                tvCarInfo.visibility = View.VISIBLE
            } else {
                tvCarInfo.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentCarInfo::class.java)
            buttons.add(tvCarInfo)
            tvCarInfo.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.netSetting != null && displayInfo.netSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentNetSetting::class.java)
                buttons.add(tvNetwork)
                tvNetwork.visibility = View.VISIBLE
            } else {
                tvNetwork.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentNetSetting::class.java)
            buttons.add(tvNetwork)
            tvNetwork.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.powerSetting != null && displayInfo.powerSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentPowerSetting::class.java)
                buttons.add(tvPower)
                tvPower.visibility = View.VISIBLE
            } else {
                tvPower.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentPowerSetting::class.java)
            buttons.add(tvPower)
            tvPower.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.speedSetting != null && displayInfo.speedSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentSpeedSetting::class.java)
                buttons.add(tvSpeedSetting)
                tvSpeedSetting.visibility = View.VISIBLE
            } else {
                tvSpeedSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentSpeedSetting::class.java)
            buttons.add(tvSpeedSetting)
            tvSpeedSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.deviceTimeSetting != null && displayInfo.deviceTimeSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentDeviceTimeSetting::class.java)
                buttons.add(tvTimeSetting)
                tvTimeSetting.visibility = View.VISIBLE
            } else {
                tvTimeSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentDeviceTimeSetting::class.java)
            buttons.add(tvTimeSetting)
            tvTimeSetting.visibility = View.VISIBLE
        }

        // IOSetting controls the FragmentIOSetting page paired with tvIOSetting.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.IOSetting != null && displayInfo.IOSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentIOSetting::class.java)
                buttons.add(tvIOSetting)
                tvIOSetting.visibility = View.VISIBLE
            } else {
                tvIOSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentIOSetting::class.java)
            buttons.add(tvIOSetting)
            tvIOSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.steeringSetting != null && displayInfo.steeringSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentSteering::class.java)
                buttons.add(tvSteerSetting)
                tvSteerSetting.visibility = View.VISIBLE
            } else {
                tvSteerSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentSteering::class.java)
            buttons.add(tvSteerSetting)
            tvSteerSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.diskSetting != null && displayInfo.diskSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentDiskSetting::class.java)
                buttons.add(tvDisk)
                tvDisk.visibility = View.VISIBLE
            } else {
                tvDisk.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentDiskSetting::class.java)
            buttons.add(tvDisk)
            tvDisk.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.streamSetting != null && displayInfo.streamSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentStreamSetting::class.java)
                buttons.add(tvStreamSetting)
                tvStreamSetting.visibility = View.VISIBLE
            } else {
                tvStreamSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentStreamSetting::class.java)
            buttons.add(tvStreamSetting)
            tvStreamSetting.visibility = View.VISIBLE
        }

        // The alarm-list page is governed by asdAlarmSetting, not by a flag with "alarm list" in
        // its name.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.asdAlarmSetting != null && displayInfo.asdAlarmSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentAlarmList::class.java)
                buttons.add(tvAlarm)
                tvAlarm.visibility = View.VISIBLE
            } else {
                tvAlarm.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentAlarmList::class.java)
            buttons.add(tvAlarm)
            tvAlarm.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.bsdAlarmSetting != null && displayInfo.bsdAlarmSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentBsdSetting::class.java)
                buttons.add(tvBsdSetting)
                tvBsdSetting.visibility = View.VISIBLE
            } else {
                tvBsdSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentBsdSetting::class.java)
            buttons.add(tvBsdSetting)
            tvBsdSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.identificationSetting != null && displayInfo.identificationSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentIdentifySetting::class.java)
                buttons.add(tvRecoSetting)
                tvRecoSetting.visibility = View.VISIBLE
            } else {
                tvRecoSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentIdentifySetting::class.java)
            buttons.add(tvRecoSetting)
            tvRecoSetting.visibility = View.VISIBLE
        }

        // The drunk-setting page is controlled by alcoholDetect.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.alcoholDetect != null && displayInfo.alcoholDetect == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentDrunkSetting::class.java)
                buttons.add(tvDrunkSetting)
                tvDrunkSetting.visibility = View.VISIBLE
            } else {
                tvDrunkSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentDrunkSetting::class.java)
            buttons.add(tvDrunkSetting)
            tvDrunkSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.overTimeSetting != null && displayInfo.overTimeSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentOverTimeAlarmSetting::class.java)
                buttons.add(tvOverTimeSetting)
                tvOverTimeSetting.visibility = View.VISIBLE
            } else {
                tvOverTimeSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentOverTimeAlarmSetting::class.java)
            buttons.add(tvOverTimeSetting)
            tvOverTimeSetting.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.overSpeedSetting != null && displayInfo.overSpeedSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentOverSpeedAlarmSetting::class.java)
                buttons.add(tvOverSpeedSetting)
                tvOverSpeedSetting.visibility = View.VISIBLE
            } else {
                tvOverSpeedSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentOverSpeedAlarmSetting::class.java)
            buttons.add(tvOverSpeedSetting)
            tvOverSpeedSetting.visibility = View.VISIBLE
        }

        // The other-setting page matters to hideImitatePage, which looks up its index to leave the
        // simulate-alarm page. If this page is hidden, that lookup falls back to the first button.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.otherSetting != null && displayInfo.otherSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentOtherSetting::class.java)
                buttons.add(tvOtherSetting)
                tvOtherSetting.visibility = View.VISIBLE
            } else {
                tvOtherSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentOtherSetting::class.java)
            buttons.add(tvOtherSetting)
            tvOtherSetting.visibility = View.VISIBLE
        }
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.TestModeSetting != null && displayInfo.TestModeSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentTestMode::class.java)
                buttons.add(tvTestMode)
                tvTestMode.visibility = View.VISIBLE
            } else {
                tvTestMode.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentTestMode::class.java)
            buttons.add(tvTestMode)
            tvTestMode.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.TheftSetting != null && displayInfo.TheftSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentTheftMode::class.java)
                buttons.add(tvTheft)
                tvTheft.visibility = View.VISIBLE
            } else {
                tvTheft.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentTheftMode::class.java)
            buttons.add(tvTheft)
            tvTheft.visibility = View.VISIBLE
        }

        // The simulate-alarm page is added unconditionally, so buttons always has at least one
        // entry. The buttons[0] fallbacks in this file rely on this. This code never changes the
        // visibility of tvAlarmImitate.
        fragments.add(FragmentSimulateAlarm::class.java)
        buttons.add(tvAlarmImitate)

        // Register, face list and IC card come after the simulate-alarm page. Their indices
        // therefore shift by one relative to the sections above it.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.faceRegister != null && displayInfo.faceRegister == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentRegister::class.java)
                buttons.add(tvRegister)
                tvRegister.visibility = View.VISIBLE
            } else {
                tvRegister.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentRegister::class.java)
            buttons.add(tvRegister)
            tvRegister.visibility = View.VISIBLE
        }

        if (displayInfo != null) {
            var visible = false
            if (displayInfo.faceSetting != null && displayInfo.faceSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentFaceList::class.java)
                buttons.add(tvFaceList)
                tvFaceList.visibility = View.VISIBLE
            } else {
                tvFaceList.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentFaceList::class.java)
            buttons.add(tvFaceList)
            tvFaceList.visibility = View.VISIBLE
        }

        // ICSetting governs the IC card page paired with tvICCardSetting.
        if (displayInfo != null) {
            var visible = false
            if (displayInfo.ICSetting != null && displayInfo.ICSetting == 1) {
                visible = true
            }
            if (visible) {
                fragments.add(FragmentICCard::class.java)
                buttons.add(tvICCardSetting)
                tvICCardSetting.visibility = View.VISIBLE
            } else {
                tvICCardSetting.visibility = View.GONE
            }
        } else {
            fragments.add(FragmentICCard::class.java)
            buttons.add(tvICCardSetting)
            tvICCardSetting.visibility = View.VISIBLE
        }


        // Listeners are replaced on every rebuild, so each button captures its current index. A
        // button hidden by this rebuild keeps its old listener but cannot be tapped while GONE.
        buttons.forEachIndexed { index: Int, btn: TextView ->
            btn.setOnClickListener {
                try {
                    // Highlighting runs before the page switch, so the highlight still moves if
                    // setCurrentItem throws. Any exception is caught and printed, and
                    // lastSelectPosition then keeps its previous value.
                    changeButtonState(buttons, index)
                    // smoothScroll is false, so the pager jumps straight to the page without
                    // sliding through the pages in between.
                    vpSetting.setCurrentItem(index, false)
                    lastSelectPosition = index
                    // The first time a page other than index 0 is chosen, the pager keeps up to 3
                    // pages on each side alive. Later clicks skip the assignment once the limit is
                    // already 3.
                    if (index != 0 && vpSetting.offscreenPageLimit != 3) {
                        vpSetting.offscreenPageLimit = 3
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Tells the adapter the list changed. getItemId and containsItem then decide which
        // existing pages are kept and which are recreated.
        settingAdapter?.notifyDataSetChanged()
        // Each rebuild resets the limit to 1. The performClick below raises it back to 3 right
        // away if the reselected index is not 0. For example, lastSelectPosition = 4 gives a limit
        // of 1 followed by 3, while lastSelectPosition = 0 leaves it at 1.
        vpSetting.offscreenPageLimit = 1
        // the list may have shrunk since the last selection
        (buttons.getOrNull(lastSelectPosition) ?: buttons[0]).performClick()
    }

    // Marks the button at position with the red background and white text, and resets every other
    // button to the menu colours. A position outside the list leaves all buttons unselected.
    private fun changeButtonState(btns: ArrayList<TextView>, position: Int) {
        btns.forEachIndexed { index: Int, btn: TextView ->
            if (index == position) {
                // requireContext() throws if the fragment is not attached, and the caller's
                // try/catch then swallows that.
                btn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_background))
                btn.setTextColor(Color.WHITE)
            } else {
                btn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bottom_menu_layout_color))
                btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.textHintColor))
            }
        }
    }

    // Clicking the button runs the normal click path, so the pager moves to the simulate-alarm
    // page's current index and lastSelectPosition is updated.
    fun showImitatePage() {
        tvAlarmImitate.performClick()
    }

    // Returns true only when the remembered selection is the simulate-alarm page. In that case the
    // button of FragmentOtherSetting in the current list is clicked, or the first button if that
    // page is hidden.
    private fun hideImitatePage(): Boolean {
        // The size check stops a position left over from a longer list from indexing past the end
        // after a rebuild.
        if (fragments.size > lastSelectPosition && fragments[lastSelectPosition] == FragmentSimulateAlarm::class.java) {
            (buttons.getOrNull(fragments.indexOf(FragmentOtherSetting::class.java)) ?: buttons[0]).performClick()
            return true
        }
        return false
    }

    // Returns null because this screen uses no presenter.
    override fun initInjector(): IPresenter? = null

    // Shows the pages listed in initFragments, which is the same list object as fragments.
    inner class SettingAdapter(fm: Fragment, private val initFragments: ArrayList<Class<*>>) : FragmentStateAdapter(fm) {

        /**
         * The count follows the shared list, so it changes as soon as initVisible clears or
         * refills it, even before notifyDataSetChanged is called.
         */
        override fun getItemCount(): Int = initFragments.size

        /**
         * Each page is built through Class.newInstance, so every listed class needs an accessible
         * no-argument constructor, or this call throws.
         */
        override fun createFragment(position: Int): Fragment {
            val newInstance = initFragments[position].newInstance()
            // Only FragmentOtherSetting is given the setTouchFiveSeconds callback, which opens the
            // simulate-alarm page through showImitatePage.
            if (newInstance is FragmentOtherSetting) {
                newInstance.setTouchFiveSeconds {
                    showImitatePage()
                }
            }
            return newInstance as Fragment
        }

        /**
         * The id combines the class name hash with the position, widened to Long. For example, a
         * hash of 100 at position 2 gives id 102. If a rebuild moves the same class to position 3,
         * it gets id 103 and its page is created again.
         */
        override fun getItemId(position: Int): Long {
            return initFragments[position].name.hashCode() + position.toLong()
        }

        /**
         * Must agree with getItemId: a stored page whose id no longer matches any current position
         * is treated as gone and removed. The check walks every index, so its cost grows with the
         * page count.
         */
        override fun containsItem(itemId: Long): Boolean =
            initFragments.indices.any { getItemId(it) == itemId }

    }
}

/*
 * Builds a step-by-step setup wizard. It reads the entries in HeartbeatManager's display info,
 * sorts them by id, and maps each known name to three things at the same index: a fragment class,
 * a title and a numbered round indicator. The fragments are shown in a ViewPager2 that moves only
 * through the Back and Next buttons or by tapping an indicator. A page-change callback keeps the
 * title, the indicator colors, the button visibility and lastSelectPosition in step with the shown
 * page. lazyInitData must run after the view exists, because it looks up child views and then
 * calls initViewPager, which fills the lists before the adapter that reads them is attached.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentQuickContract
import com.dalrelor.common.util.getDp

/**
 * Works without a presenter: initInjector returns null and the network callbacks do nothing, so
 * every step comes from the display info read in initViewPager.
 */
class FragmentQuick : FragmentQuickContract.FragmentQuickView() {

    private val TAG = "FragmentQuick"

    override fun onUserInvisible() {
    }


    /**
     * Reapplies the highlight for the remembered page when the fragment is shown again. The
     * emptiness check skips this before initViewPager has filled the lists.
     */
    override fun onUserVisible() {
        if (lastSelectPosition >= 0 && fragments.isNotEmpty()) {
            changeTabState(lastSelectPosition)
        }
    }

    /**
     * The inflater is asserted non-null and throws if it is missing. Passing false for
     * attachToRoot returns the inflated view without adding it to the container.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_quick, container, false)
    }


    override fun initInjector(): FragmentQuickContract.FragmentQuickPresenter? {
        return null
    }

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess(msg: String) {

    }

    override fun requestNetworkError(msg: String) {
    }

    /**
     * Logging hashCode alongside the tag tells apart separate instances of this fragment in the
     * log.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "$TAG onDestroy hashCode:${hashCode()}")
    }

    /**
     * The view is asserted non-null, so this must be called only while the fragment's view exists.
     */
    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData hashCode:${hashCode()}")
        // Next only sets the pager's currentItem; the page-change callback then updates the title,
        // the indicators and lastSelectPosition. With 3 steps at position 2, the check 2 < 2
        // fails, so nothing happens.
        view!!.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            if (lastSelectPosition < fragments.size - 1) {
                view!!.findViewById<ViewPager2>(R.id.vpQuick).currentItem = lastSelectPosition + 1
            }
        }

        // Back mirrors Next: at position 0 the click does nothing, otherwise the pager moves one
        // page left.
        view!!.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            if (lastSelectPosition > 0) {
                view!!.findViewById<ViewPager2>(R.id.vpQuick).currentItem = lastSelectPosition - 1
            }
        }

        initViewPager()
    }


    private var quickAdapter: QuickAdapter? = null
    /**
     * Index of the page currently shown, starting at 0. Because it is a field, initViewPager can
     * move the pager back to it when the view is built again.
     */
    private var lastSelectPosition = 0
    /**
     * Step fragment classes, created by reflection in QuickAdapter. Entry i here always matches
     * titles[i] and tabs[i], because all three lists are filled together.
     */
    private val fragments = ArrayList<Class<*>>()
    /**
     * Title for each step, shown in tvTitle when that page is selected.
     */
    private val titles = ArrayList<String>()
    /**
     * Round indicator views in display order; changeTabState colors them by index.
     */
    private val tabs = ArrayList<TextView>()

    /**
     * Marks exactly the indicator at position as selected (white text on the blue shape) and
     * resets all others to hint-colored text on the light blue shape. A position outside tabs'
     * range leaves every indicator unselected.
     */
    private fun changeTabState(position: Int) {
        for ((index, textView) in tabs.withIndex()) {
            if (position == index) {
                textView.setTextColor(Color.WHITE)
                textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.shaper_blue_point)
            } else {
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.textHintColor))
                textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.shaper_light_blue_point)
            }
        }
    }


    // Numbered round indicator for one step of the quick setup
    private fun createNewStepPoint(text: String): TextView {
        // Width and height both come from 20 converted through getDp, so the indicator is a fixed
        // square whatever its text is.
        val roundTextView = TextView(context)
        roundTextView.width = getDp(20f).toInt()
        roundTextView.height = getDp(20f).toInt()
        roundTextView.setTextColor(roundTextView.resources.getColor(R.color.textHintColor))
        roundTextView.background =
            ContextCompat.getDrawable(roundTextView.context, R.drawable.shaper_light_blue_point)
        roundTextView.text = text
        roundTextView.gravity = Gravity.CENTER
        roundTextView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Only a left margin is set, spacing each indicator from the previous one in the
            // horizontal step list.
            setMargins(getDp(5f).toInt(), 0, 0, 0)
        }
        return roundTextView
    }


    /**
     * Clears the three lists first so a repeated call does not append duplicate steps to them. If
     * the display info or its fastArray is null, the lists stay empty and the pager gets zero
     * pages.
     */
    private fun initViewPager() {
        fragments.clear()
        titles.clear()
        tabs.clear()
        // Steps follow ascending id, not the order received: entries with ids 3, 1, 2 become pages
        // in the order 1, 2, 3. Names that match no branch below are skipped, so they add no page,
        // title or indicator.
        HeartbeatManager.getDisplayInfo()?.fastArray?.sortedBy { it.id }?.let {
            for (item in it) {
                when (item.name) {
                    "streamSetting" -> {
                        // Every branch follows the same pattern: add the class, add the title,
                        // create an indicator, then append that indicator to llStepList. This
                        // keeps the three lists equal in length and order.
                        fragments.add(FragmentStreamSetting::class.java)
                        titles.add(getString(R.string.stream_setting))
                        // The label is computed before the add, so it is tabs.size + 1. Matched
                        // steps are therefore numbered 1, 2, 3 in order, whichever names they came
                        // from.
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "overTimeSetting" -> {
                        fragments.add(FragmentOverTimeAlarmSetting::class.java)
                        titles.add(getString(R.string.over_time_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "aisleDemarcate" -> {
                        fragments.add(FragmentPassageway::class.java)
                        titles.add(getString(R.string.passageway_calibration))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "otherSetting" -> {
                        fragments.add(FragmentOtherSetting::class.java)
                        titles.add(getString(R.string.other_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "steeringSetting" -> {
                        fragments.add(FragmentSteering::class.java)
                        titles.add(getString(R.string.steer_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "carSetting" -> {
                        fragments.add(FragmentCarInfo::class.java)
                        titles.add(getString(R.string.car_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "bsdDemarcate" -> {
                        fragments.add(FragmentBsdItem::class.java)
                        titles.add(getString(R.string.bsd_calibration))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "deviceTimeSetting" -> {
                        fragments.add(FragmentDeviceTimeSetting::class.java)
                        titles.add(getString(R.string.time_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "speedSetting" -> {
                        fragments.add(FragmentSpeedSetting::class.java)
                        titles.add(getString(R.string.speed_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "faceSetting" -> {
                        fragments.add(FragmentFaceList::class.java)
                        titles.add(getString(R.string.face_list))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "powerSetting" -> {
                        fragments.add(FragmentPowerSetting::class.java)
                        titles.add(getString(R.string.power_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "adasDemarcate" -> {
                        fragments.add(FragmentAdas::class.java)
                        titles.add(getString(R.string.adas_calibration))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "asdAlarmSetting" -> {
                        fragments.add(FragmentAlarmList::class.java)
                        titles.add(getString(R.string.safe_alarm_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "IOSetting" -> {
                        fragments.add(FragmentIOSetting::class.java)
                        titles.add(getString(R.string.io_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "alcoholDetect" -> {
                        fragments.add(FragmentDrunkSetting::class.java)
                        titles.add(getString(R.string.drunk_detect_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "diskSetting" -> {
                        fragments.add(FragmentDiskSetting::class.java)
                        titles.add(getString(R.string.record_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "wheelDemarcate" -> {
                        fragments.add(FragmentWheel::class.java)
                        titles.add(getString(R.string.wheel_calibration))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "faceRegister" -> {
                        fragments.add(FragmentRegister::class.java)
                        titles.add(getString(R.string.face_register))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "ICSetting" -> {
                        fragments.add(FragmentICCard::class.java)
                        titles.add(getString(R.string.ic_card_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "loadSetting" -> {
                        fragments.add(FragmentLoadSetting::class.java)
                        titles.add(getString(R.string.load_setting_title))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "identificationSetting" -> {
                        fragments.add(FragmentIdentifySetting::class.java)
                        titles.add(getString(R.string.recognize_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "netSetting" -> {
                        fragments.add(FragmentNetSetting::class.java)
                        titles.add(getString(R.string.net_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "cvbsSetting" -> {
                        fragments.add(FragmentCvbsShowType::class.java)
                        titles.add(getString(R.string.cvbs_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "bsdAlarmSetting" -> {
                        fragments.add(FragmentBsdSetting::class.java)
                        titles.add(getString(R.string.bsd_alarm_setting))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                    "dsmDemarcate" -> {
                        // Last known name. Any name added to the display info later needs its own
                        // branch here, following the same four steps, to appear in the wizard.
                        fragments.add(FragmentDsm::class.java)
                        titles.add(getString(R.string.dsm_calibration))
                        val roundTextView = createNewStepPoint((tabs.size + 1).toString())
                        tabs.add(roundTextView)
                        view!!.findViewById<LinearLayout>(R.id.llStepList).addView(roundTextView)
                    }
                }
            }
        }
        val vpQuick = view!!.findViewById<ViewPager2>(R.id.vpQuick)
        // Swiping is turned off, so pages change only through currentItem: the Back and Next
        // buttons, indicator taps, and the restore below.
        vpQuick.isUserInputEnabled = false
        // Keeps one page on each side of the current one created. Step fragments further away are
        // destroyed and rebuilt by the adapter when revisited.
        vpQuick.offscreenPageLimit = 1
        // Created only after the lists are filled, since getItemCount reads fragments.size
        // directly.
        quickAdapter = QuickAdapter(this)
        vpQuick.adapter = quickAdapter
        vpQuick.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Runs only when the page actually changes. When page 0 is selected while
                // lastSelectPosition is already 0, this block is skipped, which is why the restore
                // step below sets the title and indicators itself.
                if (lastSelectPosition != position) {
                    view!!.findViewById<TextView>(R.id.tvTitle).text = titles[position]
                    changeTabState(position)
                    lastSelectPosition = position
                }

                // Button visibility is recomputed on every selection: the first page hides Back,
                // the last hides Next, and middle pages show both. The position 0 test is checked
                // before the last-page test.
                if (position == 0) {
                    view!!.findViewById<TextView>(R.id.tvBack).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
                } else if (position == fragments.size - 1) {
                    view!!.findViewById<TextView>(R.id.tvBack).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvNext).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.tvBack).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
                }
            }
        })

        // Restores the remembered page. The size check keeps titles[lastSelectPosition] in range:
        // a remembered position of 5 with only 3 steps skips the restore and leaves the pager on
        // its default page.
        if (titles.isNotEmpty() && fragments.isNotEmpty() && titles.size > lastSelectPosition) {
            view!!.findViewById<TextView>(R.id.tvTitle).text = titles[lastSelectPosition]
            vpQuick.currentItem = lastSelectPosition
            changeTabState(lastSelectPosition)
        }


        // Each listener captures its own index, so tapping indicator "3" (index 2) jumps straight
        // to that page, even across several steps.
        for ((index, textView) in tabs.withIndex()) {
            textView.setOnClickListener {
                view!!.findViewById<ViewPager2>(R.id.vpQuick).currentItem = index
            }
        }

    }


    /**
     * An inner class, so it reads the enclosing fragments list at call time; changes to that list
     * are not announced to the adapter.
     */
    inner class QuickAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Builds a new step through the class's no-argument constructor. newInstance throws if
            // that constructor is missing or not accessible, and the cast throws if the class is
            // not a Fragment.
            return fragments[position].newInstance() as Fragment
        }
    }
}

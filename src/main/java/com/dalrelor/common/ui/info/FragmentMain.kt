/*
 * Hosts two vertically stacked pages, a state page and the info page, in a ViewPager2 with swiping
 * disabled, so the two tab TextViews are the only way to switch pages. The heartbeat starts when
 * this fragment becomes visible and stops when it is hidden. Setup selects the state tab by
 * simulating a click, which moves the pager and highlights the tab together.
 */
package com.dalrelor.common.ui.info

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.monke.basemvplib.IPresenter
import com.monke.basemvplib.LazyFragment

class FragmentMain: LazyFragment<IPresenter>() {
    private val TAG = "FragmentMain"
    private var lastSelectPosition = 0

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_main, container, false)
    }

    override fun onUserVisible() {
        HeartbeatManager.start()
    }

    override fun onUserInvisible() {
        HeartbeatManager.stop()
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        onUserVisible()
        requireView().findViewById<ViewPager2>(R.id.vpInfo).apply {
            adapter = MainAdapter(this@FragmentMain)
            isUserInputEnabled = false
            orientation = ViewPager2.ORIENTATION_VERTICAL
        }
        requireView().findViewById<TextView>(R.id.tvState).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.vpInfo).currentItem = 0
            changeButtonState(0)
        }
        requireView().findViewById<TextView>(R.id.tvInfo).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.vpInfo).currentItem = 1
            changeButtonState(1)
        }
        // Going through the click listener, rather than setting currentItem, keeps the page and
        // the tab highlight in step from the start.
        requireView().findViewById<TextView>(R.id.tvState).performClick()
    }

    override fun initInjector(): IPresenter? {
        return null
    }

    private fun changeButtonState(position: Int) {
        // List order sets the index: tvState is 0 and tvInfo is 1, matching the pager positions.
        // The selected tab gets the red background, and the other gets the bottom-menu color.
        listOf(requireView().findViewById<TextView>(R.id.tvState), requireView().findViewById<TextView>(R.id.tvInfo))
            .forEachIndexed { index, textView ->
                if (position == index) {
                    textView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_background))
                } else {
                    textView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bottom_menu_layout_color))
                }
            }
    }

    /**
     * The adapter is an inner class so its log lines can use the fragment's TAG. The item count of
     * 2 fixes the pages as FragmentState at 0 and FragmentInfo at 1.
     */
    inner class MainAdapter(fm: Fragment) : FragmentStateAdapter(fm) {
        override fun createFragment(position: Int): Fragment {
            Log.d(TAG, "createFragment $position")
            return when(position){
                0 -> FragmentState()
                1 -> FragmentInfo()
                else -> Fragment()
            }
        }

        override fun getItemCount(): Int {
            return 2
        }
    }
}

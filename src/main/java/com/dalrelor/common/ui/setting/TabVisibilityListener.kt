/*
 * Shows only the RecyclerView whose index in the list matches the selected tab's position and
 * hides the rest with GONE; a null tab hides all of them.
 */
package com.dalrelor.common.ui.setting

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

class TabVisibilityListener(private val rlvList : ArrayList<RecyclerView>) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        for ((position, it) in rlvList.withIndex()) {
            it.visibility = if (tab != null && position == tab.position) View.VISIBLE else View.GONE
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}

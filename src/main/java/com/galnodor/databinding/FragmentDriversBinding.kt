/*
 * Inflates the drivers layout and looks up its back and info buttons, its tab strip and its pager
 * once, at construction.
 */
package com.galnodor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.galnodor.R
import com.google.android.material.tabs.TabLayout

class FragmentDriversBinding(val root: View) {
    /**
     * Each lookup is assigned to a non-null property, so a layout that lacks one of these ids
     * fails here with an exception.
     */
    val btnBack: View = root.findViewById(R.id.btnBack)
    val btnInfo: View = root.findViewById(R.id.btnInfo)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDriversBinding(inflater.inflate(R.layout.fragment_drivers, parent, attachToParent))
    }
}

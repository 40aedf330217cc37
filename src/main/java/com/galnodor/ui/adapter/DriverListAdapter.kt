/*
 * Turns the driver screen's PresenterConfig into pager pages, one DriverListPage per list type.
 * Each page gets the account and its list key through its arguments and reads that list's names
 * from Room when its view is created.
 */
package com.galnodor.ui.adapter

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.ListFragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.ui.drivers.DriverPresenter

class DriverListAdapter(fragment: Fragment, private val config: DriverPresenter.PresenterConfig) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount() = config.lists.size

    fun getItemKey(position: Int) = config.lists[position].key

    /**
     * ViewPager2 tags each page "f" plus its item id, which here is the position; the test finds
     * pages by that tag.
     */
    override fun createFragment(position: Int): Fragment = DriverListPage().apply {
        arguments = Bundle().apply {
            putString("account", config.account)
            putString("list", getItemKey(position))
        }
    }
}

/** One list's driver names for the signed-in account. */
class DriverListPage : ListFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // This query runs on the main thread.
        val names = AppRoomDatabase.getDatabase(requireContext()).driverDao()
            .names(args.getString("account"), args.getString("list")!!)
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
    }
}

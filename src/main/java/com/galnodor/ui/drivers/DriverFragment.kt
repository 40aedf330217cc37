/*
 * Shows driver lists as tabbed pages, with a back button and an info dialog about the selected
 * tab. onCreateView inflates the binding, onViewCreated builds the presenter and asks it to load
 * its config, and the DriverView callback onConfigReady then sets up the pager adapter and tab
 * titles. The info button resolves the selected tab to a title and then to a message, and shows a
 * dialog only when both are found.
 */
package com.galnodor.ui.drivers

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.galnodor.MobAppsApplication
import com.galnodor.databinding.FragmentDriversBinding
import com.galnodor.ui.adapter.DriverListAdapter
import com.galnodor.utils.ViewUtils

class DriverFragment : Fragment(), DriverView
{
    private lateinit var presenter: DriverPresenter<DriverView>
    private var dialog: AlertDialog? = null
    private var binding: FragmentDriversBinding? = null
    private var adapter: DriverListAdapter? = null

    // Throws if called before onCreateView or after onDestroyView, because the binding is null
    // then.
    private fun requireBinding(): FragmentDriversBinding = binding!!

    // Maps a list title to the message shown in its info dialog.
    private fun mapTitleToMessageResId(title: String?): Int? = when (title)
    {
        getString(2131886671) -> 2131886662
        getString(2131886670) -> 2131886661
        else -> null
    }

    private fun resolveTabTitle(position: Int): String? {
        // A null adapter gives a null key, so the tab gets no title.
        val key = adapter?.getItemKey(position)
        // Only FavoriteList and BlackList keys map to a title; any other key returns null and
        // leaves the tab without text.
        return when (key)
        {
            ListTypes.ListType.FavoriteList.key -> getString(ListTypes.ListType.FavoriteList.titleResId)
            ListTypes.ListType.BlackList.key -> getString(ListTypes.ListType.BlackList.titleResId)
            else -> null
        }
    }

    private fun showInfoDialog()
    {
        val ctx = context ?: return
        ViewUtils.runWithContext(ctx) {
            val builder = AlertDialog.Builder(it)
            val title = resolveTabTitle(requireBinding().tabLayout.selectedTabPosition)
            if (title != null)
            {
                builder.setTitle(title)
                val msg = mapTitleToMessageResId(title)
                // Tabs whose title has no message show no dialog at all.
                if (msg != null)
                {
                    builder.setMessage(msg)
                    builder.setPositiveButton(2131886664) { dialog, _ -> dialog.dismiss() }
                    // Any open dialog is dismissed before it is replaced, so only one is
                    // referenced at a time.
                    if (dialog?.isShowing == true) dialog?.dismiss()
                    dialog = builder.create()
                    dialog?.show()
                }
            }
        }
    }

    override fun onConfigReady(config: DriverPresenter.PresenterConfig)
    {
        adapter = DriverListAdapter(this, config)
        requireBinding().apply {
            viewPager.adapter = adapter
            // attach() labels each tab from the adapter key at the same position, so adapter must
            // be set first.
            TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = resolveTabTitle(position) }.attach()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = FragmentDriversBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Dismisses the dialog so it does not outlive the view.
        dialog?.dismiss()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            presenter = DriverPresenter(this, (it.application as MobAppsApplication).sessionManager)
        }
        // Must run after the presenter is created above.
        presenter.loadConfig()
        setupClickListeners()
    }

    fun setupClickListeners()
    {
        requireBinding().apply {
            btnBack.setOnClickListener { activity?.onBackPressed() }
            btnInfo.setOnClickListener { showInfoDialog() }
        }
    }
}

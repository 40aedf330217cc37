/*
 * Shows the configured countries as a list in a bottom sheet. When one is tapped, the chosen
 * Country goes to the sign-in screen and the sheet closes.
 */
package com.galnodor.ui.account.singin.countries

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.galnodor.MobAppsApplication
import com.galnodor.core.config.ConfigProvider
import com.galnodor.ui.account.singin.SignInFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CountriesBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val countries = ConfigProvider.load((requireActivity().application as MobAppsApplication).sessionManager).countries
        return ListView(requireContext()).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, countries.map { it.config.displayName })
            setOnItemClickListener { _, _, position, _ ->
                val screen = parentFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
                (screen as? SignInFragment)?.onCountrySelected(countries[position])
                dismiss()
            }
        }
    }
}

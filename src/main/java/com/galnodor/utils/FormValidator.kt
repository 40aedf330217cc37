package com.galnodor.utils

import android.content.Context
import android.widget.TextView
import com.galnodor.R

/** A required field: its text must not be blank, or it shows the required-field error. */
class FormValidator(private val context: Context?) {
    fun validate(view: TextView): Boolean {
        if (view.text.isNotBlank()) return true
        // A null context sets a null error, which shows none, yet validation still fails.
        view.error = context?.getString(R.string.field_required)
        return false
    }
}

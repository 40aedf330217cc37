package com.galnodor.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Runs the block unless the context is an activity that is going away. */
    fun runWithContext(context: Context, block: (Context) -> Unit) {
        // A non-activity context always runs the block.
        if ((context as? Activity)?.isFinishing != true) block(context)
    }

    /** Runs the block with the activity behind the context, if it is still there. */
    fun withActivity(context: Context, block: (Context) -> Unit) {
        var current = context
        // Unwraps wrappers, such as a themed wrapper, until it reaches an activity or a plain
        // context; a plain context runs nothing.
        while (current !is Activity && current is ContextWrapper) current = current.baseContext
        if (current is Activity) runWithContext(current, block)
    }

    fun hideKeyboard(activity: Activity) {
        // Without a focused view there is no window token to hide the keyboard from.
        val view = activity.currentFocus ?: return
        inputMethods(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(activity: Activity) {
        activity.currentFocus?.let { inputMethods(activity).showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
    }

    private fun inputMethods(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

/*
 * Wraps a themed AlertDialog.Builder. inflate sets the returned view as the dialog content, so
 * call it before create; withDefaults only makes the dialog cancelable.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.galnodor.R

/** A dialog whose content is a layout of its own. */
class CustomDialogBuilder(context: Context, private val inflater: LayoutInflater) {
    private val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)

    fun withDefaults() = apply { builder.setCancelable(true) }

    fun inflate(layoutResId: Int): View = inflater.inflate(layoutResId, null).also { builder.setView(it) }

    fun create(): AlertDialog = builder.create()
}

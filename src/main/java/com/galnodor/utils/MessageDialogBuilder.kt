/*
 * Builds a themed message dialog through chained calls. Each setter uses a safe call on the
 * builder, so calls made before setup are dropped and create then returns null. Calling setup
 * again starts from a blank builder.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import com.galnodor.R

/** A title, a message and an OK button; nothing is built before setup(). */
class MessageDialogBuilder(private val context: Context, inflater: LayoutInflater) {
    private var builder: AlertDialog.Builder? = null

    fun setup() = apply { builder = AlertDialog.Builder(context, R.style.AlertDialogTheme) }

    fun setTitle(title: String) = apply { builder?.setTitle(title) }

    fun setMessage(message: String) = apply { builder?.setMessage(message) }

    fun addDefaultButton() = apply { builder?.setPositiveButton(R.string.ok, null) }

    fun create(): AlertDialog? = builder?.create()
}

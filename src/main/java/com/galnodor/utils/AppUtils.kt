/*
 * Holds two helpers: one fingerprints the app's signing certificates, and one shows a themed
 * dialog with a number as its title and a single OK button.
 */
package com.galnodor.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import com.galnodor.R
import java.security.MessageDigest

object AppUtils {
    /** The SHA-1 digest of the app's signing certificates, as colon-separated hex. */
    fun getSHA(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        // Several signers are joined with commas, and missing signing info gives an empty string.
        // Each byte prints as two hex digits, so 0x0A followed by 0xFF reads 0A:FF.
        return info.signingInfo?.apkContentsSigners.orEmpty().joinToString(",") { signature ->
            MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
        }
    }

    fun showCodeDialog(activity: Activity, number: String, message: String) {
        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setTitle(number)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}

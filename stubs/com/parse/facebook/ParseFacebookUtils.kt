// Stand-in for the Facebook sign-in service (a sign-in service is not rebuilt here): it has the two members
// that the app calls, on the real com.parse types, and answers that no Facebook account is available.
package com.parse.facebook

import android.content.Intent
import androidx.fragment.app.Fragment
import com.parse.LogInCallback
import com.parse.ParseException

object ParseFacebookUtils {
    @JvmStatic
    fun logInWithReadPermissionsInBackground(fragment: Fragment, permissions: Collection<String>, callback: LogInCallback) {
        // Calls back at once with an error, unlike the real call, which first opens a Facebook
        // sign-in.
        callback.done(null, ParseException(ParseException.OTHER_CAUSE, "No Facebook account is available"))
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
}

/*
 * Shows the account layout, which in the test holds the sign-in screen and its navigation host.
 */
package com.galnodor.ui.account

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.R

class AccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
    }
}

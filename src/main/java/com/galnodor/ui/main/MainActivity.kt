/*
 * Adds the drivers screen only on first creation. After a recreation the fragment manager restores
 * it, so adding it again would stack a second copy.
 */
package com.galnodor.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.ui.drivers.DriverFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, DriverFragment()).commit()
        }
    }
}

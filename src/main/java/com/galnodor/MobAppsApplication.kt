package com.galnodor

import android.app.Application
import com.galnodor.data.SessionManager

class MobAppsApplication : Application() {
    lateinit var sessionManager: SessionManager

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        // Ride flags are read into memory only here, so a later saveAccount changes what the
        // getters return only after prepareSession runs again.
        prepareSession()
    }

    /** Loads the signed-in account's ride state from the saved session. */
    fun prepareSession() = sessionManager.loadRideState()
}

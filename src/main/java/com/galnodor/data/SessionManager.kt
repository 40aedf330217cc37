/*
 * Keeps the session in a private preferences file: the server URL, the account id, the chosen
 * country code and two ride flags. The flags are copied into memory only by loadRideState, so the
 * is… getters return what was last loaded, not what saveAccount most recently wrote.
 */
package com.galnodor.data

import android.content.Context
import com.galnodor.models.CountryConfig

class SessionManager(val context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private var trafficRide = false
    private var rideRequest = false

    var serverUrl: String
        get() = prefs.getString("serverUrl", null) ?: "http://localhost:8080/"
        set(value) = prefs.edit().putString("serverUrl", value).apply()

    val account: String? get() = prefs.getString("account", null)

    val countryIsoCode: String? get() = prefs.getString("country", null)

    fun saveCountryConfig(config: CountryConfig) = prefs.edit().putString("country", config.isoCode).apply()

    fun saveAccount(id: String, trafficRide: Boolean, rideRequest: Boolean) = prefs.edit()
        .putString("account", id).putBoolean("trafficRide", trafficRide).putBoolean("rideRequest", rideRequest).apply()

    fun loadRideState() {
        trafficRide = prefs.getBoolean("trafficRide", false)
        rideRequest = prefs.getBoolean("rideRequest", false)
    }

    fun isTrafficRideActive() = trafficRide

    fun isRideRequestPending() = rideRequest
}

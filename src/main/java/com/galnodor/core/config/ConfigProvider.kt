/*
 * Builds the app's settings from a fixed country table and the saved session. Each load call reads
 * the session again, so a newly saved country or server URL shows up in the next AppConfig.
 */
package com.galnodor.core.config

import com.galnodor.data.SessionManager
import com.galnodor.models.Country
import com.galnodor.models.CountryConfig

class AppConfig(
    val countries: List<Country>,
    val country: CountryConfig,
    val helpNumber: String,
    val facebookEnabled: Boolean,
    val serverUrl: String
)

object ConfigProvider {
    private val countries = listOf(
        CountryConfig(),
        CountryConfig("PT", "+351", "Portugal +351", "### ### ###"),
        CountryConfig("US", "+1", "United States +1", "(###) ###-####"),
        CountryConfig("AR", "+54", "Argentina +54", "## ####-####"),
        CountryConfig(CountryConfig.ANY_COUNTRY, "+", "Outro país", "###############")
    ).map { Country(it) }

    fun load(sessionManager: SessionManager) = AppConfig(
        countries,
        countries.map { it.config }.find { it.isoCode == sessionManager.countryIsoCode } ?: countries[0].config,
        "5511940028922",
        true,
        sessionManager.serverUrl
    )
}

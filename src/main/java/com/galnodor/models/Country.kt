package com.galnodor.models

class Country(val config: CountryConfig)

/**
 * The defaults are Brazil; ConfigProvider's first entry, CountryConfig(), relies on them.
 */
data class CountryConfig(
    val isoCode: String = "BR",
    val phoneCode: String = "+55",
    val displayName: String = "Brasil +55",
    val phoneMask: String = "(##) #####-####"
) {
    /** The "other country" entry: the full international number is typed and not checked against a region. */
    fun isAnyCountry() = isoCode == ANY_COUNTRY

    companion object {
        /**
         * Shared with the last entry in ConfigProvider's list.
         */
        const val ANY_COUNTRY = "ZZ"
    }
}

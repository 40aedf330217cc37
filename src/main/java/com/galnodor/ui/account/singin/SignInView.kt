/*
 * Defines what SignInPresenter asks of its screen. Calls that follow a server answer always arrive
 * on the main thread. If navigateToNext is called without the country arguments, they default to
 * null.
 */
package com.galnodor.ui.account.singin

import com.galnodor.models.CountryConfig

interface SignInView {
    fun showCountryConfig(countryConfig: CountryConfig)
    fun showRecoveryOptions(hasSms: Boolean)
    fun showInvalidPasswordDialog()
    fun showErrorDialog()
    fun showToast(messageCode: Int)
    fun showFieldError(focusInput: String, messageCode: Int)
    fun showSignupPrompt(hasSms: Boolean)
    fun showPhoneVerification(number: String)
    fun navigateToHome()
    fun showFacebookLogin()
    fun showRecoveryChoice()
    fun navigateToNext(countryIsoCode: String? = null, phoneCode: String? = null)
    fun showWhatsAppHelp()
    fun showPasswordField()
    fun refreshCountry()
}

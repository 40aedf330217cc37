/*
 * Exercises the app end to end under Robolectric, against an AppServer loaded from accounts.json.
 * Each test launches the account activity, types into its fields, and checks dialogs, started
 * intents and saved session values. Server answers come from worker threads and are posted to the
 * main looper, so the helpers poll with until, idling the looper between short sleeps, instead of
 * asserting right after a click.
 */
package com.galnodor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.ListFragment
import androidx.navigation.Navigation
import com.galnodor.ui.account.AccountActivity
import com.galnodor.ui.main.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.AppServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app get() = RuntimeEnvironment.getApplication() as MobAppsApplication
    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private val server = AppServer(File("stubs/accounts.json"))

    @Before
    fun pointAtServer() {
        // ConfigProvider.load reads the server URL from the session, so the URL must be saved
        // before any screen is launched.
        app.sessionManager.serverUrl = server.url
    }

    @After
    fun stopServer() = server.stop()

    private fun launch(): AppCompatActivity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clearing and then appending runs the field's text watchers, so masks and validation react as
     * they would to typing.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).run { editableText.clear(); append(text) }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.visible(id: Int) = findViewById<View>(id).isShown

    /**
     * Returns true when the window lacks FLAG_NOT_TOUCHABLE; tests use this to see that the screen
     * accepts input again after an answer.
     */
    private fun Activity.touchable() = window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(done: () -> Boolean) {
        // 500 rounds of idling, with 10 ms sleeps between them, give server threads about five
        // seconds before the test fails.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no answer")
    }

    private fun dialog(message: String): AlertDialog {
        // Waits for the newest dialog to show this exact message, because answers arrive later
        // from a worker thread.
        until { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == message } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    private fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the next activity
        // started.
        until { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    private fun Activity.signIn(phone: String, password: String) {
        type(R.id.txtPhone, phone)
        click(R.id.btnLogin)
        // The first click only checks the account; the password field appears once that answer has
        // been posted back.
        until { visible(R.id.txtPassword) }
        type(R.id.edtPassword, password)
        click(R.id.btnLogin)
    }

    @Test
    fun startShowsSignInWithDefaultCountry() {
        val activity = launch()
        assertEquals("Brasil +55", activity.text(R.id.txtCountryCode))
        assertEquals("Ex.: (00) 00000-0000", activity.findViewById<TextView>(R.id.txtPhone).hint)
        assertTrue(activity.visible(R.id.btnHelpWhatsApp) && activity.visible(R.id.loginFacebook))
        // Seven digits leave the button disabled; eleven digits fill the mask and enable it.
        activity.type(R.id.txtPhone, "1198765")
        assertFalse(activity.findViewById<View>(R.id.btnLogin).isEnabled)
        activity.type(R.id.txtPhone, "11987654321")
        assertEquals("(11) 98765-4321", activity.text(R.id.txtPhone))
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isEnabled)
    }

    @Test
    fun signInByPhoneOpensHome() {
        launch().signIn("11987654321", "senha123")
        assertEquals(MainActivity::class.java.name, started().component?.className)
    }

    @Test
    fun signInAnswersEachAccountState() {
        val activity = launch()
        // A wrong password is answered with 401, which shows the check-password dialog.
        activity.signIn("11987654321", "errada")
        dialog(app.getString(R.string.check_password_message))
        assertTrue(activity.touchable())
        // With the same login and an empty password, the field error appears without any request
        // being sent.
        activity.type(R.id.edtPassword, "")
        activity.click(R.id.btnLogin)
        assertEquals(app.getString(R.string.password_required), activity.findViewById<TextInputLayout>(R.id.txtPassword).error)

        activity.signIn("11934567890", "senha123")
        // This account has a password but an unverified phone, and the dialog title is the full
        // login, code plus digits.
        assertEquals("+5511934567890", shadowOf(dialog(app.getString(R.string.phone_verification_message))).title)

        activity.type(R.id.txtPhone, "11912345678")
        activity.click(R.id.btnLogin)
        // An account without a password gets the sign-up prompt; accepting it starts an activity
        // with EMAIL_ARG.
        dialog(app.getString(R.string.sign_up_prompt, "Galnodor")).press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.touchable() && started().hasExtra("EMAIL_ARG"))

        activity.type(R.id.txtPhone, "11900001111")
        activity.click(R.id.btnLogin)
        val navigation = Navigation.findNavController(activity, R.id.navHost)
        // An unknown number navigates to sign-up with the formatted number and the default
        // country's code and prefix.
        until { navigation.currentDestination?.id == R.id.signupFragment }
        val arguments = navigation.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("(11) 90000-1111", "BR", "+55"), listOf("phone", "countryIsoCode", "phoneCode").map { arguments.getString(it) })

        // Each of these accounts carries one ride flag, which shows up as the matching extra on
        // the started intent.
        launch().signIn("11945678901", "senha123")
        assertTrue(started().getBooleanExtra("TRAFFIC_RIDE", false))
        launch().signIn("11956789012", "senha123")
        assertTrue(started().getBooleanExtra("CONFIRM_RIDE", false))

        val offline = launch()
        // With the server stopped the request fails, so the error dialog appears and the screen
        // accepts input again.
        server.stop()
        offline.type(R.id.txtPhone, "11987654321")
        offline.click(R.id.btnLogin)
        dialog(app.getString(R.string.error_dialog_message))
        assertTrue(offline.touchable())
    }

    @Test
    fun signInByCpf() {
        val activity = launch()
        activity.click(R.id.loginCPF)
        // By the check-digit rule this CPF needs 5 as its last digit, so ending it in 4 keeps the
        // button disabled.
        activity.type(R.id.txtCpfInput, "11144477734")
        assertFalse(activity.findViewById<View>(R.id.btnLogin).isEnabled)
        activity.type(R.id.txtCpfInput, "11144477735")
        activity.click(R.id.btnLogin)
        // An unknown CPF is offered recovery; dismissing the offer returns control to the screen.
        dialog(app.getString(R.string.password_recovery_message)).press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(activity.touchable())

        activity.type(R.id.txtCpfInput, "52998224725")
        assertEquals("529.982.247-25", activity.text(R.id.txtCpfInput))
        activity.click(R.id.btnLogin)
        until { activity.visible(R.id.txtPassword) }
        activity.type(R.id.edtPassword, "senha123")
        activity.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertEquals("52998224725", app.sessionManager.account)
    }

    @Test
    fun countryChoiceAppliesAndStays() {
        val activity = launch()
        activity.click(R.id.countryPicker)
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag("CountriesBottomSheet")!!.view as ListView
        // Position 1 in the country list is Portugal, the second entry in ConfigProvider.
        list.performItemClick(list, 1, 0)
        idle()
        assertEquals("Ex.: 000 000 000", activity.findViewById<TextView>(R.id.txtPhone).hint)
        assertFalse(activity.visible(R.id.loginCPF))
        // A fresh launch reads the saved country back through the session.
        assertEquals("Portugal +351", launch().text(R.id.txtCountryCode))
    }

    @Test
    fun forgotPasswordOffersRecovery() {
        val activity = launch()
        activity.signIn("11987654321", "errada")
        // The wrong password leaves knownLogin set, so the forgotten-password link has a login to
        // look up.
        dialog(app.getString(R.string.check_password_message)).press(AlertDialog.BUTTON_POSITIVE)
        activity.click(R.id.forgetPassword)
        until { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.rbSmsRecovery) != null }
        ShadowAlertDialog.getLatestAlertDialog().run {
            findViewById<View>(R.id.rbSmsRecovery).performClick()
            findViewById<View>(R.id.dlgConfirm).performClick()
        }
        assertEquals("(11) 98765-4321", started().getStringExtra("PHONE_ARG"))

        launch().run {
            signIn("11934567890", "")
            click(R.id.forgetPassword)
        }
        assertTrue(started().hasExtra("EMAIL_ARG"))
    }

    @Test
    fun helpOpensWhatsAppChat() {
        launch().click(R.id.btnHelpWhatsApp)
        // The chat link is the WhatsApp address followed by the configured help number.
        assertEquals("https://wa.me/5511940028922", started().dataString)
    }

    @Test
    fun facebookSignInReportsNoAccount() {
        val activity = launch()
        activity.click(R.id.loginFacebook)
        assertEquals(app.getString(R.string.facebook_login_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.touchable())
    }

    @Test
    fun driversShowTheAccountsLists() {
        launch().signIn("11987654321", "senha123")
        // Home is started from the intent that sign-in produced, after the account's lists have
        // been written to Room.
        val home = Robolectric.buildActivity(MainActivity::class.java, started()).setup().get()
        val pages = home.supportFragmentManager.fragments[0].childFragmentManager
        fun names(page: Int) = (pages.findFragmentByTag("f$page") as ListFragment).listAdapter!!.run { (0 until count).map { getItem(it) } }
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // The two tab titles must match these two string resources, in this order.
        assertEquals(listOf(2131886671, 2131886670).map { app.getString(it) }, (0..1).map { tabs.getTabAt(it)!!.text })
        assertEquals(listOf("Ana Souza", "Bruno Lima"), names(0))
        tabs.getTabAt(1)!!.select()
        // The second page exists only after its tab is selected and the pager lays it out.
        until { pages.findFragmentByTag("f1")?.view != null }
        assertEquals(listOf("Carlos Dias"), names(1))
        home.click(R.id.btnInfo)
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(2131886661), shadowOf(info).message)
        assertEquals(app.getString(2131886664), info.getButton(AlertDialog.BUTTON_POSITIVE).text)
        home.click(R.id.btnBack)
        assertTrue(home.isFinishing)
    }
}

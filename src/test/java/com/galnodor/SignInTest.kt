package com.galnodor

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import com.galnodor.ui.account.AccountActivity
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.passwordrecovery.ForgotPasswordActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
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
import stubs.AppServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
open class SignInTest {
    protected val app get() = RuntimeEnvironment.getApplication() as MobAppsApplication
    protected val server = AppServer(File("stubs/accounts.json"))

    @Before
    fun pointAtServer() {
        app.sessionManager.serverUrl = server.url
    }

    @After
    fun stopServer() = server.stop()

    protected fun launch(): AppCompatActivity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()

    protected fun AppCompatActivity.field(id: Int) = findViewById<TextView>(id)

    protected fun AppCompatActivity.type(id: Int, text: String) = field(id).run { editableText.clear(); append(text) }

    protected fun AppCompatActivity.click(id: Int) = findViewById<View>(id).performClick()

    protected fun AppCompatActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    protected fun until(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no answer")
    }

    protected fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    protected fun awaitDialog(message: Int): AlertDialog {
        until { dialog()?.let { shadowOf(it).message.toString() == app.getString(message) } == true }
        return dialog()!!
    }

    protected fun started(): Intent? = shadowOf(app).nextStartedActivity

    protected fun awaitStarted(): Intent {
        var intent: Intent? = null
        until { started().also { intent = it } != null }
        return intent!!
    }

    /** Types the phone, logs in, and types the password once the field shows. */
    protected fun AppCompatActivity.signIn(phone: String, password: String) {
        type(R.id.txtPhone, phone)
        click(R.id.btnLogin)
        until { visible(R.id.txtPassword) }
        type(R.id.edtPassword, password)
        click(R.id.btnLogin)
    }

    protected fun AppCompatActivity.touchable() = window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0

    @Test
    fun startShowsSignInWithDefaultCountry() {
        val activity = launch()
        assertEquals("Brasil +55", activity.field(R.id.txtCountryCode).text.toString())
        assertEquals("Ex.: (00) 00000-0000", activity.field(R.id.txtPhone).hint.toString())
        assertTrue(activity.visible(R.id.btnHelpWhatsApp) && activity.visible(R.id.loginFacebook))
        activity.type(R.id.txtPhone, "1198765")
        assertFalse(activity.findViewById<View>(R.id.btnLogin).isEnabled)
        activity.type(R.id.txtPhone, "11987654321")
        assertEquals("(11) 98765-4321", activity.field(R.id.txtPhone).text.toString())
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isEnabled)
    }

    @Test
    fun signInByPhoneOpensHome() {
        launch().signIn("11987654321", "senha123")
        assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
        assertEquals("+5511987654321", app.sessionManager.account)
    }

    @Test
    fun signInAnswersEachAccountState() {
        val activity = launch()
        activity.signIn("11987654321", "errada")
        awaitDialog(R.string.check_password_message)
        assertTrue(activity.touchable())

        activity.type(R.id.edtPassword, "")
        activity.click(R.id.btnLogin)
        assertEquals(app.getString(R.string.password_required), activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.txtPassword).error)

        activity.signIn("11934567890", "senha123")
        val verification = awaitDialog(R.string.phone_verification_message)
        assertEquals("+5511934567890", shadowOf(verification).title)

        activity.type(R.id.txtPhone, "11912345678")
        activity.click(R.id.btnLogin)
        until { dialog()?.let { shadowOf(it).message.startsWith(app.getString(R.string.sign_up_prompt, "Galnodor")) } == true }
        assertTrue(activity.touchable())
        dialog()!!.press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(started()!!.hasExtra("EMAIL_ARG"))

        activity.type(R.id.txtPhone, "11900001111")
        activity.click(R.id.btnLogin)
        val navigation = Navigation.findNavController(activity, R.id.navHost)
        until { navigation.currentDestination?.id == R.id.signupFragment }
        val arguments = navigation.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("(11) 90000-1111", "BR", "+55"), listOf("phone", "countryIsoCode", "phoneCode").map { arguments.getString(it) })

        launch().signIn("11945678901", "senha123")
        assertTrue(awaitStarted().run { component?.className == TrafficCorrida::class.java.name && getBooleanExtra("TRAFFIC_RIDE", false) })
        launch().signIn("11956789012", "senha123")
        assertTrue(awaitStarted().run { component?.className == ConfirmActivity::class.java.name && getBooleanExtra("CONFIRM_RIDE", false) })

        val offline = launch()
        server.stop()
        offline.type(R.id.txtPhone, "11987654321")
        offline.click(R.id.btnLogin)
        awaitDialog(R.string.error_dialog_message)
        assertTrue(offline.touchable())
    }

    @Test
    fun signInByCpf() {
        val activity = launch()
        activity.click(R.id.loginCPF)
        activity.type(R.id.txtCpfInput, "11144477734")
        assertFalse(activity.findViewById<View>(R.id.btnLogin).isEnabled)
        activity.type(R.id.txtCpfInput, "11144477735")
        activity.click(R.id.btnLogin)
        awaitDialog(R.string.password_recovery_message).press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(activity.touchable())

        activity.type(R.id.txtCpfInput, "52998224725")
        assertEquals("529.982.247-25", activity.field(R.id.txtCpfInput).text.toString())
        activity.click(R.id.btnLogin)
        until { activity.visible(R.id.txtPassword) }
        activity.type(R.id.edtPassword, "senha123")
        activity.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
        assertEquals("52998224725", app.sessionManager.account)
    }
}

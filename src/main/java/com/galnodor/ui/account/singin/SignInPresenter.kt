/*
 * Signs in in two steps. The login is either the phone code joined to the number, or a CPF. The
 * first request asks whether the login exists and has a password; only then is knownLogin set and
 * the password field shown. A second call with the same login posts the password together with
 * sha. Each server call runs on a new thread, and its answer reaches the view through ui, which
 * posts to the main looper.
 */
package com.galnodor.ui.account.singin

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galnodor.R
import com.galnodor.core.config.AppConfig
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.Driver
import com.galnodor.ui.drivers.ListTypes
import com.parse.ParseException
import com.parse.ParseUser
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SignInPresenter(
    private val view: SignInView,
    private val sha: String,
    private val config: AppConfig,
    private val sessionManager: SessionManager,
    private val db: AppRoomDatabase
) {
    private val mainThread = Handler(Looper.getMainLooper())

    /** The login whose account the server knows and whose password field is showing. */
    private var knownLogin: String? = null

    fun onViewReady() {
        view.showCountryConfig(config.country)
        if (config.helpNumber.isNotEmpty()) view.showWhatsAppHelp()
        if (config.facebookEnabled) view.showFacebookLogin()
    }

    fun onInputChanged() {
        // Any edit drops the checked login, so the next login call starts again with the account
        // check.
        knownLogin = null
    }

    fun login(isoCode: String, phoneCode: String, phone: String, password: String) =
        login(phoneCode + phone, password) { view.navigateToNext(isoCode, phoneCode) }

    fun login(password: String, cpf: String) = login(cpf, password) { view.showRecoveryChoice() }

    private fun login(login: String, password: String, onUnknown: () -> Unit) {
        // A login other than the checked one is checked first, and the password is not read.
        if (knownLogin != login) return checkAccount(login, onUnknown)
        if (password.isEmpty()) return view.showFieldError("ERROR_PASSWORD", R.string.password_required)
        // This answer runs on the request thread. The phoneVerified lookup and signIn therefore
        // stay inside request's try, and any failure there ends in the error dialog.
        request("session", JSONObject().put("login", login).put("password", password).put("sha", sha)) { code, account ->
            when {
                code == 401 -> ui { view.showInvalidPasswordDialog() }
                code == 404 -> ui(onUnknown)
                !account.getBoolean("phoneVerified") -> ui {
                    clearLoading()
                    view.showPhoneVerification(login)
                }
                else -> signIn(account)
            }
        }
    }

    /**
     * The answer is handled on the main thread. A 404 calls onUnknown, an account with a password
     * arms the second step, and an account without one gets the sign-up prompt with its SMS flag.
     */
    private fun checkAccount(login: String, onUnknown: () -> Unit) =
        request("account", JSONObject().put("login", login)) { code, account ->
            ui {
                when {
                    code == 404 -> onUnknown()
                    account.getBoolean("hasPassword") -> {
                        knownLogin = login
                        view.showPasswordField()
                    }
                    else -> {
                        clearLoading()
                        view.showSignupPrompt(account.getBoolean("hasSms"))
                    }
                }
            }
        }

    /** Runs off the main thread: the account's drivers replace its old ones, then home opens. */
    private fun signIn(account: JSONObject) {
        val id = account.getString("id")
        // Rows are built from one JSON array per list type, named by the type's key. replace then
        // deletes the account's old rows and inserts these in one transaction.
        db.driverDao().replace(id, ListTypes.ListType.values().flatMap { type ->
            val names = account.getJSONArray(type.key)
            (0 until names.length()).map { Driver(names.getString(it), type.key, id) }
        })
        sessionManager.saveAccount(id, account.optBoolean("trafficRide"), account.optBoolean("rideRequest"))
        ui { view.navigateToHome() }
    }

    fun onForgotPassword() {
        // Does something only after the account check has set knownLogin; otherwise it returns
        // without doing anything.
        val login = knownLogin ?: return
        // SMS is offered only when the answer is 200 and hasSms is true. On a 404 the empty object
        // is never read.
        request("account", JSONObject().put("login", login)) { code, account ->
            ui { view.showRecoveryOptions(code == 200 && account.getBoolean("hasSms")) }
        }
    }

    fun onHelpRequested() {
        val chat = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + config.helpNumber))
        // The session's context is the Application, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        sessionManager.context.startActivity(chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun handleFacebookLogin(user: ParseUser?, e: ParseException?) {
        if (user == null || e != null) return view.showToast(R.string.facebook_login_error)
        sessionManager.saveAccount(user.objectId, user.getBoolean("trafficRide"), user.getBoolean("rideRequest"))
        view.navigateToHome()
    }

    fun onRecoveryCancelled() {
        knownLogin = null
        view.refreshCountry()
    }

    /** A key that marks no field only clears the loading overlay. */
    private fun clearLoading() = view.showFieldError("", 0)

    private fun ui(action: () -> Unit) {
        mainThread.post(action)
    }

    /** Posts to the server off the main thread and hands the answer on there; any failure shows the error dialog. */
    private fun request(path: String, body: JSONObject, answer: (Int, JSONObject) -> Unit) = Thread {
        try {
            val connection = URL(config.serverUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            // Callers handle 401 and 404 as answers; any other status is thrown and treated as a
            // failure.
            if (code != 200 && code != 401 && code != 404) throw IOException("HTTP $code")
            // Only a 200 body is parsed; the other accepted codes get an empty object.
            answer(code, if (code == 200) JSONObject(connection.inputStream.reader().readText()) else JSONObject())
        } catch (e: Exception) {
            ui { view.showErrorDialog() }
        }
    }.start()
}

/*
 * Drives the sign-in screen as the view half of a presenter pair. Once its view exists, the
 * fragment builds a SignInPresenter, passes user input and login taps to it, and the presenter
 * answers through the SignInView callbacks implemented here: field errors, dialogs and navigation.
 * The user signs in either by phone number, masked and checked against the current CountryConfig,
 * or by CPF, which is offered only when the country's phone code is "+55". Each edit of either
 * identifier hides and empties the password field and works out again whether the login button is
 * enabled. While a request runs, a loading overlay is shown and the window ignores touches until a
 * result callback hides it.
 */
package com.galnodor.ui.account.singin

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.config.ConfigProvider
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.databinding.SignInBinding
import com.galnodor.models.Country
import com.galnodor.models.CountryConfig
import com.galnodor.ui.account.singin.countries.CountriesBottomSheet
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.passwordrecovery.ForgotPasswordActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.CustomDialogBuilder
import com.galnodor.utils.FormValidator
import com.galnodor.utils.IntentExtras
import com.galnodor.utils.MaskTextWatcher
import com.galnodor.utils.MaskUtils
import com.galnodor.utils.MessageDialogBuilder
import com.galnodor.utils.Validators
import com.galnodor.utils.ViewUtils
import com.parse.facebook.ParseFacebookUtils

class SignInFragment : Fragment(), SignInView {

    /**
     * TAG labels the log line in applyCountryConfig. EMAIL_ARG_KEY is the Intent extra key under
     * which ForgotPasswordActivity receives the typed phone for e-mail recovery; SMS recovery uses
     * "PHONE_ARG" instead.
     */
    companion object {
        const val TAG = "SignInFragment"

        const val EMAIL_ARG_KEY = "EMAIL_ARG"
    }

    private var isRecover = false
    /**
     * Created in onViewCreated before setupView and setupListeners run, because updateLoginButton,
     * the first call in setupListeners, validates through it.
     */
    private lateinit var validation: FormValidator

    /**
     * True only while the invalid-password dialog is up. showInvalidPasswordDialog sets it, and
     * the dialog's dismissal or showPasswordField resets it. While it is true, showRecoveryOptions
     * shows a no-account message instead of the recovery choices.
     */
    private var passwordErrorShown = false

    /**
     * Held so showRecoveryChoice and showRecoveryOptions can check isShowing and avoid stacking a
     * second copy of the same dialog; openForgotPassword dismisses the SMS choice dialog.
     */
    private var recoveryDialog: AlertDialog? = null
    private var smsChoiceDialog: AlertDialog? = null

    /** Indica que o usuário confirmou o diálogo de showRecoveryChoice; a navegação seguinte não leva os dados do telefone. */
    private var emailRecoveryRequested = false

    /**
     * The mask watchers currently attached to the phone and CPF fields. They are kept so
     * setPhoneMask and setCpfMask can detach the old watcher before adding a new one; otherwise
     * two masks would format the same text.
     */
    private var phoneMaskWatcher: MaskTextWatcher? = null
    private var cpfMaskWatcher: MaskTextWatcher? = null

    private var _binding: SignInBinding? = null

    /**
     * Throws NullPointerException when no view is bound, so callers must run after onCreateView
     * has inflated the layout.
     */
    private fun getBinding() = _binding!!

    /**
     * Resolved on first use from the host activity's application, so it can only be used while the
     * fragment is attached.
     */
    private val sessionManager: SessionManager by lazy { (activity?.application as MobAppsApplication).sessionManager }


    private lateinit var presenter: SignInPresenter


    /**
     * Chooses which identifier is validated and sent on login. When false, txtPhone is used
     * together with the country's ISO and phone codes; when true, txtCpfInput is used.
     */
    private var cpfMode = false

    private val facebookPermissions: ArrayList<String> = arrayListOf("public_profile")

    /**
     * Starts as a default CountryConfig and is replaced by applyCountryConfig. Its phoneCode and
     * isoCode feed phone login and phone validation.
     */
    private var countryConfig = CountryConfig()

    /**
     * Enables the button and paints it enabledButtonColor only when the active identifier, with
     * its mask stripped, is non-blank and passes both the FormValidator and the phone or CPF
     * check. Every other case, an empty field included, disables the button and paints it
     * colorPrimary. Each success path returns early, so the disabling code runs only on failure.
     */
    private fun updateLoginButton() {
        val binding = getBinding()
        if (cpfMode) {
            val cpfClean = MaskUtils.unmask(binding.txtCpfInput.text.toString())
            if (!cpfClean.isBlank()) {
                if (validation.validate(binding.txtCpfInput) && isCpfValid()) {
                    binding.btnLogin.isEnabled = true
                    binding.btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.enabledButtonColor,
                            null
                        )
                    )
                    return
                }
            }
            binding.btnLogin.isEnabled = false
            binding.btnLogin.setCardBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
        } else {
            val phoneClean = MaskUtils.unmask(binding.txtPhone.text.toString())
            if (phoneClean.isNotBlank()) {
                // In phone mode, the second check validates the phone for the selected country.
                if (validation.validate(binding.txtPhone) && isPhoneValid()) {
                    binding.btnLogin.isEnabled = true
                    binding.btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.enabledButtonColor,
                            null
                        )
                    )
                    return
                }
            }
            binding.btnLogin.isEnabled = false
            binding.btnLogin.setCardBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
        }
    }


    /**
     * Clears only the phone and password error states, so errors from the previous attempt are
     * gone before showFieldError sets new ones.
     */
    private fun clearInputErrors() {
        val binding = getBinding()
        binding.phoneLayout.isErrorEnabled = false
        binding.txtPassword.isErrorEnabled = false
    }

    /**
     * Runs after setupView, so the masks are already installed and the presenter already exists
     * when these listeners first fire.
     */
    private fun setupListeners() {
        updateLoginButton()
        val binding = getBinding()
        binding.txtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // A changed phone number makes any typed password stale: the password box is hidden
            // and emptied, the presenter is notified and the button state is recomputed. This also
            // fires when setPhoneMask clears the field on a country change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearPasswordField()
                presenter.onInputChanged()
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Focusing the password box opens the soft keyboard explicitly, for example after
        // showPasswordField requests focus on it.
        binding.edtPassword.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showKeyboard()
                }
            }

        binding.forgetPassword.setOnClickListener {
            presenter.onForgotPassword()
        }

        // The loading overlay is shown and the keyboard closed before the presenter call. The
        // overlay stays until a callback such as showFieldError, showErrorDialog, showToast or
        // showPasswordField hides it. CPF mode sends the unmasked digits with the password; phone
        // mode sends the unmasked number with the current ISO and phone codes.
        binding.btnLogin.setOnClickListener {
            clearInputErrors()
            showLoading()
            hideKeyboard()
            if (cpfMode) {
                presenter.login(
                    password = getBinding().edtPassword.text.toString(),
                    cpf = MaskUtils.unmask(getBinding().txtCpfInput.text.toString())
                )
            } else {
                presenter.login(
                    countryConfig.isoCode,
                    countryConfig.phoneCode,
                    MaskUtils.unmask(binding.txtPhone.text.toString()),
                    binding.edtPassword.text.toString()
                )
            }
        }

        // An empty phone field takes focus here, but the CPF check at the end of this method runs
        // later and moves focus again if that field is empty too.
        if (binding.txtPhone.length() == 0) {
            binding.txtPhone.requestFocus()
        }


        binding.btnHelpWhatsApp.setOnClickListener {
            presenter.onHelpRequested()
        }

        // Switching to CPF hides the phone layout and shows the CPF layout. txtLoginMode then
        // shows the label of the other mode, and the loginPhone link becomes the way back.
        binding.loginCPF.setOnClickListener {
            cpfMode = true
            binding.txtLoginMode.text = getString(R.string.sign_in_mode_phone)
            ViewUtils.hide(binding.layoutPhone)
            ViewUtils.show(binding.layoutCpf)
            ViewUtils.show(binding.loginPhone)
            ViewUtils.hide(binding.loginCPF)
        }

        // The reverse switch. Setting cpfMode back to false makes login and the button checks use
        // the phone field again.
        binding.loginPhone.setOnClickListener {
            cpfMode = false
            binding.txtLoginMode.text = getString(R.string.sign_in_mode_cpf)
            ViewUtils.show(binding.layoutPhone)
            ViewUtils.hide(binding.layoutCpf)
            ViewUtils.hide(binding.loginPhone)
            ViewUtils.show(binding.loginCPF)
        }

        // Reacts like the phone field: a CPF edit hides and empties the password box and
        // re-evaluates the button.
        binding.txtCpfInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearPasswordField()
                presenter.onInputChanged()
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        if (binding.txtCpfInput.length() == 0) {
            binding.txtCpfInput.requestFocus()
        }
    }

    /**
     * Clears the field first so text formatted by the previous mask is not reinterpreted. The
     * length filter caps input at the mask length, so "###.###.###-##" allows 14 characters and
     * puts "000.000.000-00" into the hint.
     */
    private fun setCpfMask(mask: String) {
        val binding = getBinding()
        binding.txtCpfInput.text?.clear()

        cpfMaskWatcher?.also { binding.txtCpfInput.removeTextChangedListener(it) }
        val watcher = MaskTextWatcher(listOf(mask)).also { cpfMaskWatcher = it }
        binding.txtCpfInput.addTextChangedListener(watcher)
        binding.txtCpfInput.text?.setFilters(arrayOf(InputFilter.LengthFilter(mask.length)))

        val hint = mask.replace("#", "0")
        binding.txtCpfInput.hint = getString(R.string.sign_in_code_hint, hint)
    }

    /**
     * Follows the same steps for the phone field. With "(##) #####-####" the field accepts 15
     * characters and the hint carries "(00) 00000-0000". Because the clear goes through the
     * field's text listeners, a later country change also empties the password box.
     */
    private fun setPhoneMask(mask: String) {
        val binding = getBinding()
        binding.txtPhone.text?.clear()

        phoneMaskWatcher?.also { binding.txtPhone.removeTextChangedListener(it) }
        val watcher = MaskTextWatcher(listOf(mask)).also { phoneMaskWatcher = it }
        binding.txtPhone.addTextChangedListener(watcher)
        binding.txtPhone.text?.setFilters(arrayOf(InputFilter.LengthFilter(mask.length)))

        val hint = mask.replace("#", "0")
        binding.txtPhone.hint = getString(R.string.sign_in_code_hint, hint)
    }


    /**
     * Runs before setupListeners. The phone mask installed here is replaced whenever
     * applyCountryConfig runs with the country's own phoneMask.
     */
    private fun setupView() {
        val binding = getBinding()

        activity?.setTitle(getString(R.string.sign_in_title))

        setPhoneMask("(##) #####-####")

        setCpfMask("###.###.###-##")


        presenter.onViewReady()

        // Sublinha o texto do botão "forgetPassword" para tornar clara a ação de recuperação.
        binding.forgetPassword.paintFlags =
            getBinding().forgetPassword.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG

        // Starts with the loading overlay hidden; only the view is hidden here, and the window's
        // touch flag is left untouched.
        ViewUtils.hide(binding.containerLoadingSignIn)
    }

    private fun openForgotPassword(forgotPasswordType: String) {
        // Fecha o dialog de escolha, se estiver aberto
        smsChoiceDialog?.dismiss()
        // Abre a ForgotPasswordActivity, passando o telefone digitado sob a chave do tipo de recuperação
        val forgotPasswordIntent = Intent(activity, ForgotPasswordActivity::class.java)
        forgotPasswordIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // The extra key carries the recovery type (EMAIL_ARG_KEY or "PHONE_ARG"), and its value is
        // the phone text as displayed, with mask characters included.
        forgotPasswordIntent.putExtra(forgotPasswordType, getBinding().txtPhone.text.toString())
        startActivity(forgotPasswordIntent)
    }

    /**
     * Validation is skipped when isAnyCountry() is true. Otherwise the phone code and the typed
     * text are joined with a space, for example "+55 (11) 91234-5678", and checked against the
     * country's ISO code.
     */
    private fun isPhoneValid(): Boolean {
        if (countryConfig.isAnyCountry()) {
            return true
        } else {
            val phone = countryConfig.phoneCode + " " + getBinding().txtPhone.text
            return Validators.instance.isPhoneValid(phone, countryConfig.isoCode)
        }
    }

    /**
     * Passes the CPF as typed, mask characters included.
     */
    private fun isCpfValid(): Boolean {
        val cpf = getBinding().txtCpfInput.text.toString()
        return Validators.instance.isCpfValid(cpf)
    }

    /**
     * Besides storing the config, persists it through the session manager and reinstalls the phone
     * mask, which empties the phone field. The CPF entry point is shown only for phone code "+55"
     * and hidden for every other code.
     */
    private fun applyCountryConfig(countryConfig: CountryConfig) {
        Log.d(TAG, "applyCountryConfig:")
        val binding = getBinding()
        this.countryConfig = countryConfig
        binding.txtCountryCode.text = countryConfig.displayName
        sessionManager.saveCountryConfig(this.countryConfig)
        setPhoneMask(this.countryConfig.phoneMask)
        if (this.countryConfig.phoneCode == "+55") {
            ViewUtils.show(getBinding().loginCPF)
        } else {
            ViewUtils.hide(getBinding().loginCPF)
        }
        ViewUtils.show(binding.boxPhoneCode)
    }

    // Implementação da interface SignInView
    override fun showCountryConfig(countryConfig: CountryConfig) {
        // Makes the picker clickable only once a config is delivered. A tap opens
        // CountriesBottomSheet on the host activity's fragment manager, and onCountrySelected
        // applies a picked Country the same way.
        getBinding().countryPicker.setOnClickListener {
            val activity = activity
            if (activity != null) {
                CountriesBottomSheet().show(activity.supportFragmentManager, "CountriesBottomSheet")
            }
        }

        applyCountryConfig(countryConfig)
    }

    /**
     * Has three outcomes. While the invalid-password dialog is flagged, a no-account error dialog
     * appears instead. Without SMS, the e-mail recovery screen opens directly. Otherwise a radio
     * dialog offers e-mail or SMS, unless one is already showing.
     */
    override fun showRecoveryOptions(hasSms: Boolean) {
        context?.let { ctx ->
            if (passwordErrorShown) {
                AlertDialog.Builder(ctx)
                    .setTitle(getString(R.string.forgot_password_error_title))
                    .setMessage(getString(R.string.forgot_password_no_account))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show()
                return
            }
            // Se não houver SMS verificado, direciona imediatamente para o e-mail
            if (!hasSms) {
                openForgotPassword(EMAIL_ARG_KEY)
                return
            }
            // Se já houver um dialog de escolha aberto, não abre outro
            if (smsChoiceDialog?.isShowing != true) {
                val builder = CustomDialogBuilder(ctx, layoutInflater).withDefaults()

                val view = builder.inflate(R.layout.sign_in_recovery_dialog)
                val rg = view.findViewById<RadioGroup>(R.id.rgRecoveryOptions)
                val confirmBtn = view.findViewById<TextView>(R.id.dlgConfirm)

                // The confirm button appears only after a choice is made, and its click action is
                // replaced on each change so it always follows the selected radio button.
                rg.setOnCheckedChangeListener { _, checkedId ->
                    // Garante que o botão de confirmar fique visível e clicável
                    ViewUtils.show(confirmBtn)
                    when (checkedId) {
                        R.id.rbEmailRecovery -> confirmBtn.setOnClickListener { openForgotPassword(EMAIL_ARG_KEY) }
                        R.id.rbSmsRecovery -> confirmBtn.setOnClickListener { openForgotPassword("PHONE_ARG") }
                    }

                }
                // Kept in the field so a repeat call can see the dialog is showing and
                // openForgotPassword can dismiss it.
                smsChoiceDialog = builder.create()
                smsChoiceDialog?.show()
            }

        }
    }


    /**
     * showPasswordField resets passwordErrorShown to false, so the flag must be set after calling
     * it; the dismiss listener clears it again when the dialog closes.
     */
    override fun showInvalidPasswordDialog() {
        showPasswordField()
        passwordErrorShown = true
        AlertDialog
            .Builder(context)
            .setTitle(getString(R.string.check_password_title))
            .setMessage(getString(R.string.check_password_message))
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { passwordErrorShown = false }
            .create()
            .show()
    }


    /**
     * Applies a picked Country through the same path as a presenter-supplied config, so the choice
     * is persisted and the phone field is reset.
     */
    fun onCountrySelected(country: Country) {
        applyCountryConfig(country.config)
    }

    override fun showErrorDialog() {
        hideLoading()
        MessageDialogBuilder(requireContext(), layoutInflater)
            .setup()
            .setTitle(getString(R.string.error_dialog_title))
            .setMessage(getString(R.string.error_dialog_message))
            .addDefaultButton()
            .create()?.show()
    }

    /**
     * The isAdded and context checks stop a callback that arrives after the fragment detached from
     * calling getString, which needs a context.
     */
    override fun showToast(messageCode: Int) {
        hideLoading()
        if (isAdded) {
            context?.let {
                Toast.makeText(it, getString(messageCode), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sets an error only for the keys "ERROR_PHONE" and "ERROR_PASSWORD"; any other key just hides
     * the loading. setErrorIconDrawable(0) removes the password field's error icon.
     */
    override fun showFieldError(focusInput: String, messageCode: Int) {
        val binding = getBinding()
        if (focusInput == "ERROR_PHONE") {
            binding.phoneLayout.error = getString(messageCode)
        } else if (focusInput == "ERROR_PASSWORD") {
            binding.txtPassword.error = getString(messageCode)
            binding.txtPassword.setErrorIconDrawable(0)
        }
        hideLoading()
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which chains into
     * showRecoveryOptions with the same hasSms value.
     */
    override fun showSignupPrompt(hasSms: Boolean) {
        context?.let { ctx ->
            AlertDialog
                .Builder(ctx, R.style.AlertDialogTheme)
                .setCancelable(false)
                .setMessage(getString(R.string.sign_up_prompt, getString(R.string.app_name)))
                .setPositiveButton(R.string.ok) { _, _ ->
                    showRecoveryOptions(hasSms)
                }
                .create()
                .show()
        }
    }


    /**
     * The code dialog needs an Activity, which ViewUtils.withActivity obtains from the context.
     */
    override fun showPhoneVerification(number: String) {
        context?.let { ctx ->
            ViewUtils.withActivity(ctx) {
                AppUtils.showCodeDialog(it as Activity, number, getString(R.string.phone_verification_message))
            }
        }
    }

    /**
     * prepareSession runs before the target is chosen. An active traffic ride is checked first, so
     * it wins over a pending ride request; with neither, MainActivity opens. The start goes
     * through the application context, hence NEW_TASK, and the host activity is finished
     * afterwards.
     */
    override fun navigateToHome() {
        val application = activity?.application as MobAppsApplication
        application.prepareSession()

        var intent = Intent(context, MainActivity::class.java)
        if (application.sessionManager.isTrafficRideActive()) {
            intent = Intent(context, TrafficCorrida::class.java)
            intent.putExtra(IntentExtras.TRAFFIC_RIDE, true)
        } else if (application.sessionManager.isRideRequestPending()) {
            intent = Intent(context, ConfirmActivity::class.java)
            intent.putExtra(IntentExtras.CONFIRM_RIDE, true)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
        activity?.finish()
    }

    /**
     * A cancelled result hides the loading shown by the Facebook button. Every result is then
     * passed to ParseFacebookUtils so the login begun in showFacebookLogin can complete and reach
     * presenter.handleFacebookLogin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            hideLoading()
        }
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SignInBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * Order matters here: validation and presenter must exist before setupView, which calls
     * presenter.onViewReady, and before setupListeners, which calls updateLoginButton. The
     * presenter receives the hash from AppUtils.getSHA, the config loaded through the session
     * manager, and the Room database.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        validation = FormValidator(context)
        activity?.let {
            val application = it.application as MobAppsApplication
            val sha = AppUtils.getSHA(application)
            val config = ConfigProvider.load(application.sessionManager)
            presenter = SignInPresenter(
                this,
                sha,
                config,
                application.sessionManager,
                AppRoomDatabase.getDatabase(application)
            )
        }

        setupView()
        setupListeners()
    }

    /**
     * Wires and shows the Facebook button only when the presenter asks for it. A tap shows the
     * loading and requests only the "public_profile" permission.
     */
    override fun showFacebookLogin() {
        val binding = getBinding()
        binding.loginFacebook.setOnClickListener {
            showLoading()
            ParseFacebookUtils.logInWithReadPermissionsInBackground(
                this,
                facebookPermissions
            ) { user, e ->
                presenter.handleFacebookLogin(user, e)
            }
        }
        ViewUtils.show(binding.facebookContainer)
        ViewUtils.show(binding.loginFacebook)
    }

    /**
     * OK sets emailRecoveryRequested before calling navigateToNext, so that navigation goes to
     * signup without a bundle. Cancel tells the presenter and hides the loading left on screen by
     * the login tap.
     */
    override fun showRecoveryChoice() {
        // Exibe a caixa de diálogo apenas se ela ainda não estiver mostrada
        if (recoveryDialog?.isShowing != true) {
            val builder = AlertDialog.Builder(
                context,
                R.style.AlertDialogTheme
            )
                .setTitle(getString(R.string.password_recovery_title))
                .setMessage(getString(R.string.password_recovery_message))

            builder.setPositiveButton(R.string.ok) { _, _ ->
                emailRecoveryRequested = true
                navigateToNext()
            }

            builder.setNegativeButton(R.string.cancel) { _, _ ->
                presenter.onRecoveryCancelled()
                hideLoading()
            }

            recoveryDialog = builder.create()
            recoveryDialog?.show()
        }
    }

    /**
     * Otherwise the bundle carries the phone as displayed, mask included, only when the field is
     * not empty, and the country values only when both are non-null; a missing part is simply left
     * out of the bundle.
     */
    override fun navigateToNext(countryIsoCode: String?, phoneCode: String?) {
        hideLoading()// Esconde o loading assim que navegar para a próxima fragment
        // After the user confirms showRecoveryChoice, the signup screen opens with no arguments,
        // so neither the phone nor the country reaches it. The flag holds for that navigation only.
        if (!emailRecoveryRequested) {
            val bundle = Bundle()
            if (getBinding().txtPhone.text.toString().length > 0) {
                bundle.putString("phone", getBinding().txtPhone.text.toString())
            }
            if (countryIsoCode != null && phoneCode != null) {
                bundle.putString(
                    "countryIsoCode",
                    countryIsoCode
                )
                bundle.putString("phoneCode", phoneCode)
            }
            view?.let {
                Navigation.findNavController(it)
                    .navigate(R.id.action_signInFragment_to_signupFragment, bundle)
            }
        } else {
            emailRecoveryRequested = false
            view?.let {
                Navigation.findNavController(it)
                    .navigate(R.id.action_signInFragment_to_signupFragment)
            }
        }
    }

    override fun showWhatsAppHelp() {
        ViewUtils.show(getBinding().btnHelpWhatsApp)
    }

    private fun hideKeyboard() {
        activity?.let { ViewUtils.hideKeyboard(it) }
    }

    private fun showKeyboard() {
        activity?.let { ViewUtils.showKeyboard(it) }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while loading, so taps cannot start a
     * second request. hideLoading must clear the flag, or the screen stays unresponsive.
     */
    private fun showLoading() {
        ViewUtils.show(getBinding().containerLoadingSignIn)
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Also clears passwordErrorShown and hides the loading, besides revealing the password box and
     * the forgot-password link and focusing the box.
     */
    override fun showPasswordField() {
        passwordErrorShown = false
        ViewUtils.show(getBinding().txtPassword)
        ViewUtils.show(getBinding().forgetPassword)
        getBinding().edtPassword.requestFocus()
        hideLoading()
    }

    /**
     * Re-applying the same config persists it again and reinstalls the phone mask, which clears
     * the typed phone.
     */
    override fun refreshCountry() {
        applyCountryConfig(countryConfig)
    }

    /**
     * Called from both identifier watchers, so a password typed for one identifier is discarded as
     * soon as the identifier changes.
     */
    fun clearPasswordField() {
        ViewUtils.hide(getBinding().forgetPassword)
        getBinding().edtPassword.setText(null)
        ViewUtils.hide(getBinding().txtPassword)
    }

    /**
     * Counterpart of showLoading; clearing FLAG_NOT_TOUCHABLE lets the window accept touches
     * again.
     */
    private fun hideLoading() {
        ViewUtils.hide(getBinding().containerLoadingSignIn)
        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }
}

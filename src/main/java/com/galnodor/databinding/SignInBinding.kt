/*
 * Inflates the sign-in layout and resolves all of its views at construction. Every field is ready
 * as soon as inflate returns, and a layout that lacks any of these ids fails at once.
 */
package com.galnodor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnodor.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout

class SignInBinding(val root: View) {
    /**
     * These are the phone entry views: the code box, the country picker (clicking it opens the
     * country sheet in the test), the code label and the masked number field.
     */
    val layoutPhone: View = root.findViewById(R.id.layoutPhone)
    val boxPhoneCode: View = root.findViewById(R.id.boxPhoneCode)
    val countryPicker: View = root.findViewById(R.id.countryPicker)
    val txtCountryCode: TextView = root.findViewById(R.id.txtCountryCode)
    val phoneLayout: TextInputLayout = root.findViewById(R.id.phoneLayout)
    val txtPhone: EditText = root.findViewById(R.id.txtPhone)
    /**
     * These are the CPF entry views; the test types into the CPF field after clicking loginCPF.
     */
    val layoutCpf: View = root.findViewById(R.id.layoutCpf)
    val txtCpfInput: EditText = root.findViewById(R.id.txtCpfInput)
    /**
     * The password layout is where the required-password error appears; edtPassword is the text
     * field inside it.
     */
    val txtPassword: TextInputLayout = root.findViewById(R.id.txtPassword)
    val edtPassword: EditText = root.findViewById(R.id.edtPassword)
    val forgetPassword: TextView = root.findViewById(R.id.forgetPassword)
    /**
     * The test checks whether this button is enabled to see if the typed number or CPF passes
     * validation.
     */
    val btnLogin: MaterialCardView = root.findViewById(R.id.btnLogin)
    val txtLoginMode: TextView = root.findViewById(R.id.txtLoginMode)
    val loginCPF: View = root.findViewById(R.id.loginCPF)
    val loginPhone: View = root.findViewById(R.id.loginPhone)
    val btnHelpWhatsApp: View = root.findViewById(R.id.btnHelpWhatsApp)
    val facebookContainer: View = root.findViewById(R.id.facebookContainer)
    val loginFacebook: View = root.findViewById(R.id.loginFacebook)
    val containerLoadingSignIn: View = root.findViewById(R.id.containerLoadingSignIn)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SignInBinding(inflater.inflate(R.layout.sign_in, parent, attachToParent))
    }
}

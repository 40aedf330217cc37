package com.galnodor.ui.account.signup

import androidx.fragment.app.Fragment

/** The sign-up screen: it receives "phone", "countryIsoCode" and "phoneCode" when the sign-in screen has them. */
class SignupFragment : Fragment()

/*
 * Checks phone numbers for a region with libphonenumber, and CPF numbers by their check digits.
 * One lazily created instance serves all callers.
 */
package com.galnodor.utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class Validators private constructor() {
    companion object {
        val instance by lazy { Validators() }
    }

    fun isPhoneValid(phone: String, isoCode: String): Boolean {
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.isValidNumberForRegion(util.parse(phone, isoCode), isoCode)
        } catch (e: NumberParseException) {
            false
        }
    }

    /** Eleven digits, not all the same, whose last two are the CPF check digits of the first nine. */
    fun isCpfValid(cpf: String): Boolean {
        val digits = MaskUtils.unmask(cpf).map { it - '0' }
        if (digits.size != 11 || digits.distinct().size == 1) return false
        // Take 111.444.777-35 as an example. The first nine digits, weighted 10 down to 2, sum to
        // 162, and 1620 % 11 % 10 = 3, which matches the tenth digit. The first ten digits,
        // weighted 11 down to 2, sum to 204, and 2040 % 11 % 10 gives 5, which matches the last
        // digit.
        fun checkDigit(count: Int) = (0 until count).sumOf { digits[it] * (count + 1 - it) } * 10 % 11 % 10
        return checkDigit(9) == digits[9] && checkDigit(10) == digits[10]
    }
}

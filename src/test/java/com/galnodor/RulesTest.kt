/*
 * Checks the input mask and the CPF and phone validators under Robolectric, so Android text
 * classes run on the JVM. Mask cases go through the helper below, and validator cases call the
 * shared Validators instance.
 */
package com.galnodor

import android.text.SpannableStringBuilder
import com.galnodor.utils.MaskTextWatcher
import com.galnodor.utils.Validators
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Runs the watcher once on the typed text, as after an edit, and returns what it leaves.
     */
    private fun format(typed: String, vararg masks: String) =
        SpannableStringBuilder(typed).also { MaskTextWatcher(masks.toList()).afterTextChanged(it) }.toString()

    @Test
    fun maskPlacesDigitsInTheFirstMaskThatHoldsThem() {
        assertEquals("(11", format("11", "(##) #####-####"))
        // The twelfth digit has no slot among the mask's eleven, so it is dropped.
        assertEquals("(11) 98765-4321", format("(11) 98765-43219", "(##) #####-####"))
        assertEquals("1234-5678", format("12345678", "####-####", "#####-####"))
        // Nine digits overflow the first mask's eight slots, so the second mask is used.
        assertEquals("12345-6789", format("123456789", "####-####", "#####-####"))
    }

    @Test
    fun cpfNeedsBothCheckDigits() {
        val validators = Validators.instance
        assertTrue(validators.isCpfValid("529.982.247-25"))
        assertFalse(validators.isCpfValid("529.982.247-15"))
        assertFalse(validators.isCpfValid("529.982.247-24"))
        // All-ones digits pass both check-digit sums, so this is rejected for repeating one digit.
        assertFalse(validators.isCpfValid("111.111.111-11"))
        assertFalse(validators.isCpfValid("529.982.247-2"))
    }

    @Test
    fun phoneIsCheckedForTheCountry() {
        val validators = Validators.instance
        assertTrue(validators.isPhoneValid("+55 (11) 98765-4321", "BR"))
        assertFalse(validators.isPhoneValid("+55 (11) 98765-432", "BR"))
        assertFalse(validators.isPhoneValid("+351 912 345 678", "BR"))
        // A country code with no digits after it is rejected.
        assertFalse(validators.isPhoneValid("+55 (", "BR"))
    }
}

/*
 * Rewrites the field's text after every edit, keeping only the digits and laying them into a mask.
 */
package com.galnodor.utils

import android.text.Editable
import android.text.TextWatcher

/** Formats the digits typed into the first mask that holds them all ('#' = a digit). */
class MaskTextWatcher(private val masks: List<String>) : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The replace call below fires this callback again, and this flag makes that nested call
        // return at once.
        if (formatting) return
        val digits = MaskUtils.unmask(s.toString())
        val mask = masks.firstOrNull { mask -> mask.count { it == '#' } >= digits.length } ?: masks.last()
        val formatted = StringBuilder()
        var next = 0
        // The loop stops at the first literal after the last digit. So 1198765 in "(##)
        // #####-####" gives "(11) 98765" without the dash, and no digits give an empty field.
        for (c in mask) {
            if (next == digits.length) break
            formatted.append(if (c == '#') digits[next++] else c)
        }
        if (formatted.toString() != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}

/*
 * Keeps only the digits, so "(11) 98765-4321" becomes "11987654321".
 */
package com.galnodor.utils

object MaskUtils {
    fun unmask(text: String) = text.filter { it.isDigit() }
}

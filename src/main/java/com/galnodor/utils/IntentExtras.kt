/*
 * Holds intent extra keys; the test reads both of them as boolean extras.
 */
package com.galnodor.utils

object IntentExtras {
    const val TRAFFIC_RIDE = "TRAFFIC_RIDE"
    const val CONFIRM_RIDE = "CONFIRM_RIDE"
}

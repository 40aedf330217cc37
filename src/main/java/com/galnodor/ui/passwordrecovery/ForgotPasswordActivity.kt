/*
 * Declares an activity that adds no members to AppCompatActivity.
 */
package com.galnodor.ui.passwordrecovery

import androidx.appcompat.app.AppCompatActivity

class ForgotPasswordActivity : AppCompatActivity()

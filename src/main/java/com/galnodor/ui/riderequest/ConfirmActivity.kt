/*
 * Declares an AppCompatActivity subclass with no overrides of its own.
 */
package com.galnodor.ui.riderequest

import androidx.appcompat.app.AppCompatActivity

class ConfirmActivity : AppCompatActivity()

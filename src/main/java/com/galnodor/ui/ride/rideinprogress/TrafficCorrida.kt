/*
 * An activity class with no members beyond those of AppCompatActivity.
 */
package com.galnodor.ui.ride.rideinprogress

import androidx.appcompat.app.AppCompatActivity

class TrafficCorrida : AppCompatActivity()

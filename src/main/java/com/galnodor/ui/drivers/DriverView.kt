/*
 * Receives the account and its list tabs once loadConfig has built them.
 */
package com.galnodor.ui.drivers

interface DriverView {
    fun onConfigReady(config: DriverPresenter.PresenterConfig)
}

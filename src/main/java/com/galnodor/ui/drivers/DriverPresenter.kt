package com.galnodor.ui.drivers

import com.galnodor.data.SessionManager

class DriverPresenter<V : DriverView>(private val view: V, private val sessionManager: SessionManager) {
    /** The signed-in account and its lists, one tab each. */
    class PresenterConfig(val account: String?, val lists: List<ListTypes.ListType>)

    fun loadConfig() {
        /**
         * Tabs follow enum order: favorites first, then blocked.
         */
        view.onConfigReady(PresenterConfig(sessionManager.account, ListTypes.ListType.values().toList()))
    }
}

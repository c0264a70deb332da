package app.ui.base

import app.util.ErrorLogger

/**
 * Request hooks of a screen; messages and errors are shown as a toast.
 */
interface BaseView {
    fun onRequestStart() {}

    fun onError(e: Exception) {
        ErrorLogger.log(e.message ?: e.toString())
    }

    fun onToast(message: String) {
        ErrorLogger.log(message)
    }

    fun onRequestFinish() {}

    fun onNetworkUnavailable() {}
}

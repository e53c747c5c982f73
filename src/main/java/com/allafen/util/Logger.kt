/*
 * Sends messages to logcat under one tag, with several aliases per level so callers using either
 * naming style reach the same output. Messages with arguments go through String.format. Without
 * arguments the message is logged as written, so a stray % in it does not throw.
 */
package com.allafen.util

import android.util.Log

/**
 * The app's one logger: every message goes to logcat under the tag "Allafen".
 */
object Logger {
    private const val TAG = "Allafen"

    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(message, *args)

    @JvmStatic
    fun log(message: String, vararg args: Any?) {
        Log.i(TAG, format(message, args))
    }

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) {
        // A null message is logged as the text "null".
        Log.d(TAG, format(message.toString(), args))
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun warning(message: String, vararg args: Any?) {
        Log.w(TAG, format(message, args))
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(throwable: Throwable, message: String? = null) {
        // Without a message, the throwable's own message is used; the stack trace is logged either
        // way.
        Log.e(TAG, message ?: throwable.message, throwable)
    }

    /**
     * This method and the next two only forward to error(throwable) with no message.
     */
    @JvmStatic
    fun logError(throwable: Throwable) = error(throwable)

    @JvmStatic
    fun logException(throwable: Throwable) = error(throwable)

    @JvmStatic
    fun recordException(throwable: Throwable) = error(throwable)
}

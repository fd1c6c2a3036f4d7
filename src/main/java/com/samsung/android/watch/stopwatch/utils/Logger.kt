package com.samsung.android.watch.stopwatch.utils

import android.util.Log

/**
 * Writes the app's log lines to the Android log.
 */
class Logger {
    companion object {
        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }
    }
}

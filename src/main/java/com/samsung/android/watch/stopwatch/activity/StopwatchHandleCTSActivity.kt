/*
 * Activity with no UI of its own: it reads the launching intent's action, forwards the one
 * recognised stopwatch action to StopwatchActivity, and always finishes itself, whether the action
 * matched, did not match or threw.
 */
package com.samsung.android.watch.stopwatch.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.samsung.android.watch.stopwatch.utils.Logger

class StopwatchHandleCTSActivity : Activity() {

    companion object {
        private const val TAG = "StopwatchCTSHandleActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            Logger.i(TAG, "onCreate called")
            val action = intent.action
            Logger.i(TAG, "CTS action is $action")

            // action may be null; Kotlin's String?.equals then returns false, so a missing or
            // different action just falls through to finish.
            if (action.equals("com.google.android.wearable.action.STOPWATCH")) {
                startStopwatch()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception: " + e.message)
        } finally {
            finish()
        }
    }

    fun startStopwatch() {
        Logger.i(TAG, "Show Stopwatch")
        val componentName = ComponentName(
            "com.samsung.android.watch.stopwatch",
            "com.samsung.android.watch.stopwatch.activity.StopwatchActivity"
        )
        val intent = Intent(Intent.ACTION_MAIN)
        // CLEAR_TOP closes any activities above an existing StopwatchActivity in its task, so the
        // stopwatch comes to the front instead of stacking on top of them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.component = componentName
        startActivity(intent)
    }
}

/*
 * Callback contract for stopwatch start-state changes and resets.
 */
package com.samsung.android.watch.stopwatch.callback

interface StopwatchManagerListener {
    fun onStartStateChanged()

    fun onReset()
}

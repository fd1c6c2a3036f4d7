/*
 * Keeps at most one held screen-dim wake lock in a companion field shared by all callers.
 * acquireDim builds and acquires a new lock only when none is held, and the lock has no timeout.
 * It stays held until releaseDim releases it.
 */
package com.samsung.android.watch.stopwatch.utils

import android.content.Context
import android.os.PowerManager

/**
 * Holds one screen-dim wake lock while the stopwatch runs, so the time stays on screen.
 */
class PowerController {
    companion object {
        private var mWakeLock: PowerManager.WakeLock? = null

        @Suppress("DEPRECATION")
        fun acquireDim(context: Context?, tag: String) {
            if (context == null || mWakeLock?.isHeld == true) {
                return
            }
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Stopwatch:$tag")
            mWakeLock?.acquire()
            Logger.i("PowerController", "acquireDim $tag")
        }

        fun releaseDim() {
            if (mWakeLock?.isHeld == true) {
                mWakeLock?.release()
                Logger.i("PowerController", "releaseDim")
            }
            // Clearing the field even when the lock was not held makes the next acquireDim build a
            // fresh lock.
            mWakeLock = null
        }
    }
}

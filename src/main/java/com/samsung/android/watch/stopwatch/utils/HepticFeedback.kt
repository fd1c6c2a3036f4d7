/*
 * Plays a one-shot vibration at default amplitude: 30 ms for a tap and 100 ms for a long press.
 * Both go through one private helper, which returns without vibrating unless
 * StopwatchData.isHapticFeedbackEnabled equals 1. It also returns when no vibrator service is
 * given back.
 */
package com.samsung.android.watch.stopwatch.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData

/**
 * Vibrates on taps and long presses while the system haptic setting, read into
 * StopwatchData.isHapticFeedbackEnabled on resume, is on.
 */
class HepticFeedback {
    companion object {
        const val BEZEL_CONTEXT_CLICK = HapticFeedbackConstants.CONTEXT_CLICK
        private const val TAP_MILLIS = 30L
        private const val LONG_PRESS_MILLIS = 100L

        fun playVib(context: Context) {
            vibrate(context, TAP_MILLIS)
        }

        fun playVibForLongPress(context: Context) {
            vibrate(context, LONG_PRESS_MILLIS)
        }

        private fun vibrate(context: Context, millis: Long) {
            // Any value other than exactly 1 counts as off.
            if (StopwatchData.isHapticFeedbackEnabled != 1) {
                return
            }
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}

/*
 * Holds the stopwatch's running state in companion-object fields, so one copy is shared across the
 * process and every member is reached through the class name. setInputTime and setInputLapTime
 * break a millisecond count into hours, minutes, seconds and hundredths. getTimeString and
 * getMillisString format the stored total-time parts for display. The remaining properties are
 * plain getters and setters over the same fields.
 */
package com.samsung.android.watch.stopwatch.model

import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager

public class StopwatchData {
    companion object {
        val mStopWatchConstants = StopwatchConstants()
        var sHour: Long = 0
        private var sLapMinute: Long = 0
        var sMinute: Long = 0
        private var sLapSecond: Long = 0
        private var sLapHour: Long = 0
        var sSecond: Long = 0
        var sMillis: Long = 0
        private var sLapMillis: Long = 0
        var sElapsedMillis: Long = 0
        var sElapsedMillisBefore: Long = 0
        var minLapIndex: Int = 0
        var maxLapIndex: Int = 0
        var sTimeBeforeDestroy: Long = 0
        var sLapCount: Int = 0
        var sLapMarkerLocation: Int = 0
        var sIsExpandView: Boolean = false
        var sIsExpandViewDigital: Boolean = false
        var sFragmentId: Int = 0
        var isHapticFeedbackEnabled: Int = 0
        var isSwipeUp: Boolean = false
        var isInSelectionMode: Boolean = false
        var isMaxTimeReached : Boolean = false
        var isFirstTimeBoot : Boolean = false

    fun setIsFirstTimeBoot(value: Boolean) {
        isFirstTimeBoot = value
    }

    fun getIsFirstTimeBoot(): Boolean {
        return isFirstTimeBoot
    }

    /**
     * This property is read-only, so change the time through setInputTime, which keeps the hour,
     * minute, second and hundredth fields in step with it.
     */
    val elapsedMillis: Long
        get() = sElapsedMillis

    var elapsedMillisBefore: Long
        get() = sElapsedMillisBefore
        set(value) {sElapsedMillisBefore = value}

    val lapMillis: Long
        get() = sLapMillis

    var expandLapStatus: Boolean
        get() = sIsExpandView
        set(value) {sIsExpandView = value}

    var expandLapStatusDigital: Boolean
        get() = sIsExpandViewDigital
        set(value) {sIsExpandViewDigital = value}

    var lapCount: Int
        get() = sLapCount
        set(value) {sLapCount = value}

    var timeBeforeDestroy: Long
        get() = sTimeBeforeDestroy
        set(value) {sTimeBeforeDestroy = value}

    var lapMarkerLocation: Int
        get() = sLapMarkerLocation
        set(value) {sLapMarkerLocation = value}

    var selectedFragment: Int
        get() = sFragmentId
        set(value) {sFragmentId = value}

    /**
     * Example: 3,723,456 ms gives hour 1 with remainder 123,456, then minute 2 with remainder
     * 3,456, then second 3 with remainder 456, and finally sMillis 45.
     */
    fun setInputTime(time: Long) {
        // A non-positive time is ignored and the last value stays, unless
        // StopwatchManager.isInResetState() is true, which lets a reset write zero.
        if (time <= 0 && !StopwatchManager.isInResetState()) {
            return
        }
        sElapsedMillis = time
        sHour = sElapsedMillis / mStopWatchConstants.HOUR_MILLIS
        var tmp = time - sHour * mStopWatchConstants.HOUR_MILLIS
        sMinute = tmp/ mStopWatchConstants.MINUTE_MILLIS
        tmp -= sMinute * mStopWatchConstants.MINUTE_MILLIS
        sSecond = tmp / mStopWatchConstants.SECOND_MILLIS
        tmp -= sSecond * mStopWatchConstants.SECOND_MILLIS
        // Dividing by 10 keeps hundredths of a second, which getMillisString prints as two digits.
        sMillis = tmp / 10
    }

        /**
         * This does the same split as setInputTime for one lap, but with no reset exception: a
         * non-positive lapTime is always ignored.
         */
        fun setInputLapTime(lapTime: Long) {
            if (lapTime <= 0) {
                return
            }
            sLapHour = lapTime / mStopWatchConstants.HOUR_MILLIS
            var tmp = lapTime - sLapHour * mStopWatchConstants.HOUR_MILLIS
            sLapMinute = tmp/ mStopWatchConstants.MINUTE_MILLIS
            tmp -= sLapMinute * mStopWatchConstants.MINUTE_MILLIS
            sLapSecond = tmp / mStopWatchConstants.SECOND_MILLIS
            tmp -= sLapSecond * mStopWatchConstants.SECOND_MILLIS
            sLapMillis = tmp / 10
            // After this line sLapMillis holds the whole lap duration in ms, which is what
            // lapMillis returns.
            sLapMillis = lapTime
        }

        /**
         * Hours appear only when non-zero and are not padded, so 1 h 2 min 3 s gives 1:02:03 while
         * 2 min 3 s gives 02:03.
         */
        fun getTimeString(): String {
            val sTextTime = if (sHour > 0) {
                String.format("%d:%02d:%02d", sHour, sMinute, sSecond)
            } else {
                String.format("%02d:%02d", sMinute, sSecond)
            }
            return sTextTime
        }

        /**
         * It reads only sMillis, so with sMillis 45 it returns .45.
         */
        fun getMillisString(): String {
            return String.format(".%02d", sMillis)
        }
    }
}

/*
 * Collects the stopwatch's time units, limits, preference file and key names, a broadcast action
 * and view-mode codes as instance properties, so callers must create an instance to read them;
 * StopwatchData keeps one shared instance for its time arithmetic. The unit values build on each
 * other, so HOUR_MILLIS is 60 × 60 × 1000 = 3,600,000.
 */
package com.samsung.android.watch.stopwatch.model

public class StopwatchConstants {
    /**
     * The units are Int, and multiplying one by a Long, as StopwatchData does, widens the result
     * to Long.
     */
    val SECOND_MILLIS: Int = 1000
    val MINUTE_MILLIS: Int = 60 * SECOND_MILLIS
    val HOUR_MILLIS: Int = 60 * MINUTE_MILLIS
    /**
     * 35,999,000 ms equals 9 h 59 min 59 s.
     */
    val MAX_TIME : Long = 35999000
    val MAX_LAP_COUNT : Int = 99
    val PREFERENCES_NAME_STOPWATCH: String = "stopwatch"
    val PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS: String = "stopwatch_expand_lap_status"
    val PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS_DIGITAL: String =
        "stopwatch_expand_lap_status_digital"
    val PREFERENCE_KEY_STOPWATCH_SELECTED_FRAGMENT: String = "stopwatch_selected_fragment"
    val PREFERENCE_KEY_STOPWATCH_STARTED: String = "started"
    val PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE: String =
        "stopwatch_is_in_selection_mode"
    val FIRST_TIME_LAUNCH = "firsttimeLaunched"
    val PREFERENCE_KEY_STOPWATCH_START_TIME: String = "start_time"
    val PREFERENCE_KEY_STOPWATCH_STOPPED_DURATION: String = "stopped_duration"
    val PREFERENCE_KEY_STOPWATCH_TIME_BEFORE_DESTROY: String = "stopwatch_time_before_destroy"
    val PREFERENCE_KEY_STOPWATCH_LAP_MARKER_ANGLE: String = "stopwatch_marker_angle"
    val PREFERENCE_KEY_STOPWATCH_LAPCOUNT: String = "stopwatch_lapcount"
    val PREFERENCE_KEY_STOPWATCH_SAVED_STATE_TIME: String = "pref_saved_time"
    val STOPWATCH_LIST: String ="stopwatch_list"
    val STOPWATCH_ELAPSED_TIME: String = "stopwatch_elapsed_time"
    val STOPWATCH_ELAPSED_TIME_BEFORE: String = "stopwatch_elapsed_time_before"
    val STOPWATCH_MAX_LAP: String = "stopwatch_max_lap"
    val STOPWATCH_MIN_LAP: String = "stopwatch_min_lap"
    val STOPWATCH_MAX_LAP_INDEX: String = "stopwatch_max_lap_index"
    val STOPWATCH_MIN_LAP_INDEX: String = "stopwatch_min_lap_index"
    val STOPWATCH_LAZY_BOOT_COMPLETED: String = "com.samsung.intent.action.LAZY_BOOT_COMPLETE"
    /**
     * These codes match the ordinals of FRAGMENTS below: DIGITAL is 0 and ANALOG is 1.
     */
    val STOPWATCH_ANALOG: Int = 1
    val STOPWATCH_DIGITAL: Int = 0
    enum class FRAGMENTS {
        DIGITAL, ANALOG
    }
}

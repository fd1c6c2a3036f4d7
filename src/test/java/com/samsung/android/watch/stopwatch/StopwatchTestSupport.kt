package com.samsung.android.watch.stopwatch

import android.app.Application
import android.content.Context
import android.os.Looper
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.model.ListItem
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.PowerController
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

val constants = StopwatchConstants()

fun prefs() = app.getSharedPreferences(constants.PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)

const val FRAME = 16L

/** Runs the main looper for the given time, as the clock moves on. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** A returning user: the first launch is over and the saved mode is full mode on the given face. */
fun saveFullMode(face: Int = constants.STOPWATCH_DIGITAL) {
    prefs().edit().putBoolean(constants.FIRST_TIMER_LAUNCH, false)
        .putBoolean(constants.PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, false)
        .putInt(constants.PREFERENCE_KEY_STOPWATCH_SELECTED_FRAGMENT, face).commit()
    StopwatchData.selectedFragment = face
}

/**
 * Starts StopwatchActivity from the app's launcher intent. Frames are drawn only as the clock
 * moves on, as on a device, since the faces lay out again on every frame once the bar can collapse.
 */
fun launch(): ActivityController<StopwatchActivity> {
    ShadowChoreographer.setPaused(true)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(StopwatchActivity::class.java, intent).setup()
    idle(FRAME)
    return controller
}

/**
 * Clears what lives in memory only, as a new process starts, and initialises StopwatchManager
 * again from the saved preferences.
 */
fun newProcess() {
    StopwatchManager.setListener(null)
    StopwatchManager.mListItems = ArrayList<ListItem>()
    StopwatchManager.maxLap = 0
    StopwatchManager.minLap = constants.MAX_TIME
    StopwatchData.apply {
        sHour = 0; sMinute = 0; sSecond = 0; sMillis = 0; sElapsedMillis = 0; sElapsedMillisBefore = 0
        minLapIndex = 0; maxLapIndex = 0; sTimeBeforeDestroy = 0; sLapCount = 0; sLapMarkerLocation = 0
        sIsExpandView = false; sIsExpandViewDigital = false; sFragmentId = 0; isHapticFeedbackEnabled = 0
        isSwipeUp = false; isInSelectionMode = false; isMaxTimeReached = false; isFirstTimeBoot = false
    }
    PowerController.releaseDim()
    SamsungAnalytics.sentLogs.clear()
    StopwatchManager.initStopwatchManager(app)
}

package com.samsung.android.watch.stopwatch

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.activity.StopwatchBaseFragment
import com.samsung.android.watch.stopwatch.model.ListItem
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.PowerController
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

val constants = StopwatchConstants()

fun prefs() = app.getSharedPreferences(constants.PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)

const val FRAME = 16L
const val UPTIME = 3600000L

/**
 * Runs the main looper for the given time as the clock moves on: each task at its own time, and a
 * frame at least every FRAME milliseconds.
 */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = SystemClock.uptimeMillis() + millis
    do {
        val now = SystemClock.uptimeMillis()
        val next = looper.nextScheduledTaskTime.toMillis()
        val to = if (next in 1..minOf(end, now + FRAME)) maxOf(next, now) else minOf(end, now + FRAME)
        looper.idleFor(Duration.ofMillis(to - now))
    } while (SystemClock.uptimeMillis() < end)
}

/** Taps the button, then lets the given time pass. */
fun tap(button: View?, millis: Long = 0) {
    button!!.performClick()
    idle(millis)
}

/** The lap list's rows, each as its lap number, split total and lap length. */
fun lapRows(face: StopwatchBaseFragment): List<List<TextView>> {
    val list = face.mRootView!!.findViewById<ListView>(R.id.stopwatch_watchlist)
    return (0 until list.adapter.count).map { i ->
        val row = list.adapter.getView(i, null, list)
        listOf(R.id.stopwatch_index, R.id.stopwatch_laptime, R.id.stopwatch_timeDiff).map { row.findViewById<TextView>(it) }
    }
}

/** A time text such as 01:02.34 in milliseconds. */
fun millis(text: CharSequence): Long {
    val (minutes, seconds) = text.split(":")
    return minutes.toLong() * 60000 + (seconds.toDouble() * 1000).toLong()
}

/** The time shown is updated every 40 ms, so it may be a tick or more away from the time that has passed. */
fun assertTimes(expectedMillis: List<Long>, texts: List<CharSequence>, ticks: Int = 1) {
    assertEquals(texts.toString(), expectedMillis.size, texts.size)
    expectedMillis.zip(texts).forEach { (expected, text) ->
        assertEquals(text.toString(), expected.toDouble(), millis(text).toDouble(), 40.0 * ticks)
    }
}

/** A returning user: the first launch is over and the saved mode is full mode on the given face. */
fun saveFullMode(face: Int = constants.STOPWATCH_DIGITAL) {
    prefs().edit().putBoolean(constants.FIRST_TIME_LAUNCH, false)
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
    // The device has been up a while: a reboot is told by comparing the wall clock, which runs on
    // here, with the time since boot, which stands still between the test's steps.
    if (SystemClock.elapsedRealtime() < UPTIME) ShadowSystemClock.advanceBy(Duration.ofMillis(UPTIME))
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

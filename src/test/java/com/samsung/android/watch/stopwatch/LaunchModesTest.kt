/*
 * Drives StopwatchActivity under Robolectric through first launch, choosing a face by long press,
 * relaunch, recreation from saved state, a new process, a reboot broadcast and an edge swipe. Each
 * scenario checks what the faces, pager, indicator and preferences then hold. setUp runs
 * newProcess, so every test starts from cleared static StopwatchData and StopwatchManager state.
 * relaunch keeps that state in memory, while newProcess leaves only preferences, which is how the
 * tests tell the two apart.
 */
package com.samsung.android.watch.stopwatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityManager
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchViewPager
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LaunchModesTest {
    @Before
    fun setUp() {
        newProcess()
    }

    private val StopwatchActivity.pager get() = findViewById<StopwatchViewPager>(R.id.viewpager)

    /**
     * Compares constant states rather than the drawables themselves, since each getDrawable call
     * gives a new Drawable object.
     */
    private fun StopwatchActivity.indicatorFocused(id: Int) = findViewById<android.widget.ImageView>(id).drawable.constantState ==
        resources.getDrawable(R.drawable.stopwatch_indicator_focused, null).constantState

    /**
     * True when the window excludes no area from system gestures.
     */
    private fun StopwatchActivity.edgeSwipeOn() = window.decorView.systemGestureExclusionRects.isEmpty()

    /**
     * Destroys the activity in lifecycle order and starts a new one, while the static stopwatch
     * state stays in memory.
     */
    private fun relaunch(controller: ActivityController<StopwatchActivity>): ActivityController<StopwatchActivity> {
        controller.pause().stop().destroy()
        return launch()
    }

    /**
     * downTime defaults to now, so callers pass one shared downTime to every event of a gesture.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long = SystemClock.uptimeMillis()) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    @Test
    fun firstLaunchOpensInSelectionModeUntilAFaceIsChosen() {
        // With no saved mode the activity opens in selection mode: both faces are scaled to 0.56,
        // the indicator is shown on the first page and paging is on.
        val activity = launch().get()
        val digital = activity.mStopwatchDigitalFragment!!
        val analog = activity.mStopwatchAnalogFragment!!
        assertTrue(StopwatchData.isInSelectionMode)
        assertEquals(listOf(0.56f, 0.56f), listOf(digital.mRootView!!.scaleX, analog.mRootView!!.scaleX))
        assertTrue(activity.findViewById<View>(R.id.stopwatch_indicator).isShown)
        assertTrue(activity.indicatorFocused(R.id.indicator_0))
        assertFalse(activity.indicatorFocused(R.id.indicator_1))
        assertTrue(activity.pager.swipeEnabled)

        // In selection mode the start button only picks the face. It leaves selection mode and
        // saves that the first launch is over. The stopwatch is not started: isInStartState stays
        // false here, though it is true while running, as the relaunch test shows.
        tap(digital.mStartButton, 1000)
        assertFalse(digital.isInSelectionMode || StopwatchData.isInSelectionMode)
        assertFalse(prefs().getBoolean(constants.FIRST_TIME_LAUNCH, true))
        assertFalse(StopwatchManager.isInStartState())

        // Only preferences survive newProcess, so full mode at scale 1, with no indicator and
        // paging off, comes from what the tap saved.
        newProcess()
        val next = launch().get()
        assertFalse(next.mStopwatchDigitalFragment!!.isInSelectionMode)
        assertEquals(1f, next.mStopwatchDigitalFragment!!.mRootView!!.scaleX)
        assertFalse(next.findViewById<View>(R.id.stopwatch_indicator).isShown)
        assertFalse(next.pager.swipeEnabled)
    }

    @Test
    fun longPressChoosesTheAnalogFaceWhichIsKept() {
        Settings.System.putInt(app.contentResolver, "haptic_feedback_enabled", 1)
        saveFullMode()
        val controller = launch()
        val activity = controller.get()
        val digital = activity.mStopwatchDigitalFragment!!
        val bar = digital.mcollapsingBar!!
        val down = SystemClock.uptimeMillis()
        // Holds the press 100 ms past the long-press timeout, then ends it with CANCEL under the
        // same downTime, so only the long press acts.
        touch(bar, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        touch(bar, MotionEvent.ACTION_CANCEL, 10f, 10f, down)
        idle(1000)
        // The analytics stub keeps every sent event, so the long press is checked by the ids it
        // logged.
        assertTrue(SamsungAnalytics.sentLogs.any { it.screenId == "002" && it.eventId == "event0008" })
        assertTrue(StopwatchData.isInSelectionMode && digital.isInSelectionMode)
        assertEquals(0.56f, digital.mRootView!!.scaleX)
        assertTrue(activity.pager.swipeEnabled)

        // With accessibility on, the page change is announced; setCurrentItem without smooth
        // scrolling moves to the analog page at once.
        val accessibility = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(accessibility).setEnabled(true)
        activity.pager.setCurrentItem(1, false)
        idle(500)
        assertEquals(1, StopwatchData.selectedFragment)
        assertTrue(activity.indicatorFocused(R.id.indicator_1))
        val announced = shadowOf(accessibility).sentAccessibilityEvents.flatMap { it.text }.map { it.toString() }
        assertTrue(announced.toString(), "Analog Page 2 of 2" in announced)

        val analog = activity.mStopwatchAnalogFragment!!
        tap(analog.mStartButton, 1000)
        assertFalse(StopwatchData.isInSelectionMode || analog.isInSelectionMode)
        assertEquals(1f, analog.mRootView!!.scaleX)
        assertFalse(StopwatchManager.isInStartState())

        // The pager reopens on page 1 because the analog face was kept as chosen.
        val again = relaunch(controller).get()
        assertEquals(1, again.pager.currentItem)
        assertTrue(again.mStopwatchAnalogFragment!!.mRootView!!.isShown)
        assertFalse(again.mStopwatchAnalogFragment!!.isInSelectionMode)
    }

    @Test
    fun runningAndStoppedTimesAndLapsSurviveRelaunch() {
        saveFullMode()
        var controller = launch()
        var face = controller.get().mStopwatchDigitalFragment!!
        // Start, then laps at 1 s and 2 s; 3 s have passed after the last tap.
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 1000)
        tap(face.mLapButton, 1000)

        // A 16 ms frame plus 1 s gives about 4000 ms. Lap totals list newest first, 2000 then
        // 1000, each within one 40 ms tick.
        controller = relaunch(controller)
        face = controller.get().mStopwatchDigitalFragment!!
        idle(1000)
        assertTrue(StopwatchManager.isInStartState())
        assertTimes(listOf(4000), listOf(face.mDurationHoursMinutesSecondsView!!.text))
        assertTimes(listOf(2000, 1000), lapRows(face).map { it[1].text })
        assertEquals(constants.STOPWATCH_DIGITAL, StopwatchData.selectedFragment)
        assertFalse(StopwatchData.expandLapStatusDigital)

        // Recreated from its saved state, the activity keeps the faces that the pager shows
        val state = Bundle()
        // setup(state) builds a new activity from the saved bundle; after 1 s more the time is
        // about 5000 ms.
        controller.pause().stop().saveInstanceState(state).destroy()
        controller = Robolectric.buildActivity(StopwatchActivity::class.java).setup(state)
        idle(1000)
        face = controller.get().mStopwatchDigitalFragment!!
        assertTrue(face.mRootView!!.isShown)
        assertTimes(listOf(5000), listOf(face.mDurationHoursMinutesSecondsView!!.text))
        assertTimes(listOf(2000, 1000), lapRows(face).map { it[1].text })

        // The time is read at the moment of stopping. It must not move through a second of idle, a
        // new process and two more seconds.
        tap(face.mStopButton)
        val stopped = face.mDurationHoursMinutesSecondsView!!.text.toString()
        idle(1000)
        controller.pause().stop().destroy()
        newProcess()
        face = launch().get().mStopwatchDigitalFragment!!
        idle(2000)
        assertFalse(StopwatchManager.isInStartState())
        assertEquals(stopped, face.mDurationHoursMinutesSecondsView!!.text.toString())
        assertTrue(face.mResumeButton!!.isShown)
        assertTimes(listOf(2000, 1000), lapRows(face).map { it[1].text })
    }

    @Test
    fun rebootResetsTheStopwatch() {
        saveFullMode()
        var controller = launch()
        var face = controller.get().mStopwatchDigitalFragment!!
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 1000)
        // The broadcast alone resets a running stopwatch with one lap.
        app.sendBroadcast(Intent(constants.STOPWATCH_LAZY_BOOT_COMPLETED))
        idle(100)
        controller.pause().stop().destroy()
        controller = launch()
        face = controller.get().mStopwatchDigitalFragment!!
        assertFalse(StopwatchManager.isInStartState())
        assertEquals("00:00.00", face.mDurationHoursMinutesSecondsView!!.text.toString())
        assertEquals(0, StopwatchData.lapCount)

        tap(face.mStartButton, 1000)
        controller.pause().stop().destroy()
        // newProcess has moved the time since boot to at least UPTIME, so with a wall clock W,
        // boot is about W minus 3600000. A state saved 60000 ms before that belongs to an earlier
        // boot and is reset without any broadcast.
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        prefs().edit().putLong(constants.PREFERENCE_KEY_STOPWATCH_SAVED_STATE_TIME, bootTime - 60000).commit()
        newProcess()
        face = launch().get().mStopwatchDigitalFragment!!
        assertFalse(StopwatchManager.isInStartState())
        assertEquals("00:00.00", face.mDurationHoursMinutesSecondsView!!.text.toString())
    }

    @Test
    fun edgeSwipeClosesTheActivityInSelectionModeOnly() {
        val selecting = launch().get()
        assertTrue(selecting.edgeSwipeOn())
        // A swipe from x 5 to 80 across the middle height, with steps 50 ms apart, finishes the
        // activity while it is in selection mode.
        val y = selecting.pager.height / 2f
        val down = SystemClock.uptimeMillis()
        touch(selecting.pager, MotionEvent.ACTION_DOWN, 5f, y, down)
        idle(50)
        touch(selecting.pager, MotionEvent.ACTION_MOVE, 40f, y, down)
        idle(50)
        touch(selecting.pager, MotionEvent.ACTION_UP, 80f, y, down)
        assertTrue(selecting.isFinishing)

        newProcess()
        saveFullMode()
        val full = launch().get()
        // Reuses the first pager's height and downTime; the down and up alone leave the full-mode
        // activity running.
        assertFalse(full.edgeSwipeOn())
        touch(full.pager, MotionEvent.ACTION_DOWN, 5f, y, down)
        touch(full.pager, MotionEvent.ACTION_UP, 80f, y, down)
        assertFalse(full.isFinishing)
    }
}

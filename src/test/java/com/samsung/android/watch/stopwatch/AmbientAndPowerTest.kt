/*
 * Drives StopwatchActivity under Robolectric to check what running changes outside the time text:
 * both faces' always-on layouts, the ongoing notification while paused in the background,
 * vibration under the system haptic setting, and the dim wake lock. Each test starts from
 * newProcess and saveFullMode, then taps the digital face's buttons and calls the activity's
 * ambientCallback. Results are read back from Robolectric shadows of the notification manager, the
 * vibrator and the power manager.
 */
package com.samsung.android.watch.stopwatch

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class AmbientAndPowerTest {
    @Before
    fun setUp() {
        newProcess()
        saveFullMode()
    }

    /**
     * Both faces' always-on layouts, so each visibility check covers the digital and the analog
     * face alike.
     */
    private fun aod(activity: StopwatchActivity) = listOf(activity.mStopwatchDigitalFragment!!, activity.mStopwatchAnalogFragment!!)
        .map { it.mRootView!!.findViewById<View>(R.id.stopwatch_aod_layout) }

    @Test
    fun ambientShowsTheTimeOnlyWhileRunning() {
        val controller = launch()
        val activity = controller.get()
        val face = activity.mStopwatchDigitalFragment!!
        tap(face.mStartButton, 1000)
        // Entering ambient while running should make both always-on layouts visible.
        activity.ambientCallback.onEnterAmbient(null)
        idle(2000)
        assertTrue(aod(activity).all { it.visibility == View.VISIBLE })
        val root = face.mRootView!!
        // The always-on reading is the hours-minutes-seconds text followed by the hundredths text.
        val shown = root.findViewById<TextView>(R.id.stopwatch_duration_HMMSS_AOD).text.toString() +
            root.findViewById<TextView>(R.id.stopwatch_duration_hundredths_AOD).text
        // The always-on text shows, on its own tick, the time that the face's tick stored
        assertTimes(listOf(3000), listOf(shown), ticks = 2)

        // Leaving ambient hides both layouts again.
        activity.ambientCallback.onExitAmbient()
        idle(100)
        assertTrue(aod(activity).all { it.visibility == View.GONE })

        // Once stopped, entering ambient leaves the layouts hidden, so the always-on time shows
        // only while running.
        tap(face.mStopButton)
        activity.ambientCallback.onEnterAmbient(null)
        idle(100)
        assertTrue(aod(activity).all { it.visibility == View.GONE })

        // Closed while always-on, neither face's always-on task stays posted
        activity.ambientCallback.onExitAmbient()
        // Resuming and entering ambient again means the teardown below starts with the always-on
        // state active.
        tap(face.mResumeButton)
        activity.ambientCallback.onEnterAmbient(null)
        idle(100)
        val analog = activity.mStopwatchAnalogFragment!!
        // Pausing, stopping and destroying in that order runs the full teardown; afterwards
        // neither handler may still hold mUpdateDurationTaskAOD.
        controller.pause().stop().destroy()
        assertFalse(face.mHandler!!.hasCallbacks(face.mUpdateDurationTaskAOD))
        assertFalse(analog.mHandler!!.hasCallbacks(analog.mUpdateDurationTaskAOD))
    }

    @Test
    fun runningInTheBackgroundPostsAnOngoingNotification() {
        val controller = launch()
        val face = controller.get().mStopwatchDigitalFragment!!
        // The shadow lists every notification posted through the manager.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        tap(face.mStartButton, 1000)
        // Pausing while running puts the activity in the background, which should post exactly one
        // notification; single() fails on none or on more than one.
        controller.pause()
        val notification = notifications.allNotifications.single()
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Stopwatch", notification.extras.getCharSequence(Notification.EXTRA_TITLE))
        // The saved intent inside the content PendingIntent shows which activity a tap opens.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(StopwatchActivity::class.java.name, opens.component!!.className)

        // Returning to the foreground cancels the notification, and pausing after a stop posts
        // none.
        controller.resume()
        assertTrue(notifications.allNotifications.isEmpty())
        tap(face.mStopButton)
        controller.pause()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun tapsAndLongPressesVibrateWhenTheSettingAllows() {
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The setting is written before launch so it is in place when the activity resumes and
        // reads it.
        Settings.System.putInt(app.contentResolver, "haptic_feedback_enabled", 1)
        var face = launch().get().mStopwatchDigitalFragment!!
        tap(face.mStartButton)
        // milliseconds is the length of the last vibration, so a tap leaves a positive value.
        val tap = vibrator.milliseconds
        assertTrue(tap > 0)
        tap(face.mStopButton)
        tap(face.mResetButton, 1000)
        // A touch held down on the collapsing bar past the long-press timeout, with no ACTION_UP,
        // is a long press that enters selection mode.
        val down = SystemClock.uptimeMillis()
        face.mcollapsingBar!!.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        assertTrue(face.isInSelectionMode)
        // The long press vibrates longer than the tap: 100 ms against 30 ms.
        assertTrue(vibrator.milliseconds > tap)

        // A second run with the setting at 0, where a start tap must not vibrate.
        newProcess()
        saveFullMode()
        idle(1000)
        Settings.System.putInt(app.contentResolver, "haptic_feedback_enabled", 0)
        face = launch().get().mStopwatchDigitalFragment!!
        tap(face.mStartButton)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun aDimWakeLockIsHeldOnlyWhileRunning() {
        val face = launch().get().mStopwatchDigitalFragment!!
        tap(face.mStartButton)
        // getLatestWakeLock returns the last lock created; PowerController builds a new lock on
        // each acquire, so after resume the latest lock is looked up again.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()!!
        assertTrue(wakeLock.isHeld)
        tap(face.mStopButton)
        assertFalse(wakeLock.isHeld)
        tap(face.mResumeButton)
        assertTrue(ShadowPowerManager.getLatestWakeLock()!!.isHeld)
        tap(face.mStopButton)
        // Stop followed by reset must leave the lock released.
        tap(face.mResetButton)
        assertFalse(ShadowPowerManager.getLatestWakeLock()!!.isHeld)
    }
}

/*
 * Checks the ways into the app other than the launcher: the wearable stopwatch intent, the
 * OpenStopWatch action registered with Sbixby at app start, the analytics configuration, and the
 * analytics logs sent for taps. Only newProcess runs before each test. The first two tests
 * therefore see just the application start, and the last one launches faces itself.
 */
package com.samsung.android.watch.stopwatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.activity.StopwatchHandleCTSActivity
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryPointsTest {
    @Before
    fun setUp() {
        newProcess()
    }

    /**
     * Polls get up to 500 times, 10 ms apart, returning the first non-null value, and fails after
     * about 5 s.
     */
    private fun <T> waitFor(get: () -> T?): T {
        repeat(500) {
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("not there after 5 s")
    }

    @Test
    fun wearableStopwatchIntentOpensTheStopwatch() {
        val intent = Intent("com.google.android.wearable.action.STOPWATCH")
        // The package manager must resolve the wearable action to StopwatchHandleCTSActivity.
        val handler = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(StopwatchHandleCTSActivity::class.java.name, handler.name)

        // The handler finishes at once after starting StopwatchActivity with NEW_TASK and
        // CLEAR_TOP.
        val activity = Robolectric.buildActivity(StopwatchHandleCTSActivity::class.java, intent).create().get()
        assertTrue(activity.isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(StopwatchActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)

        // Any other action, or none, finishes without starting anything.
        listOf(Intent("other"), Intent()).forEach {
            assertTrue(Robolectric.buildActivity(StopwatchHandleCTSActivity::class.java, it).create().get().isFinishing)
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun appStartConfiguresAnalyticsAndTheOpenStopWatchAction() {
        val config = SamsungAnalytics.configuration!!
        // App start configures analytics with version 3.0, a non-empty tracking id and automatic
        // device id.
        assertEquals("3.0", config.getVersion())
        assertTrue(config.getTrackingId()!!.isNotEmpty() && config.isAutoDeviceIdEnabled())

        // The action is registered on a thread of its own
        val bixby = waitFor { runCatching { Sbixby.getInstance() }.getOrNull() }
        val answers = ArrayList<String>()
        // dispatch calls the action with an empty Bundle and collects each JSON answer.
        val dispatch = { context: Context?, id: String -> bixby.dispatchAction(context, id, Bundle()) { answers.add(it) } }
        // Dispatch is repeated until the first answer arrives.
        waitFor { dispatch(app, "OpenStopWatch"); answers.firstOrNull() }
        assertEquals("success", JSONObject(answers.single()).getString("result"))
        assertEquals(StopwatchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        answers.clear()
        // A null context is answered with failure and the description "context is null".
        dispatch(null, "OpenStopWatch")
        val failure = JSONObject(answers.single())
        assertEquals(listOf("failure", "context is null"), listOf(failure.getString("result"), failure.getString("description")))

        answers.clear()
        // An unknown action gets no answer and starts no activity.
        dispatch(app, "OpenTimer")
        assertTrue(answers.isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tapsAndModeChangesAreLogged() {
        val sent = SamsungAnalytics.sentLogs
        val first = launch().get().mStopwatchDigitalFragment!!
        // The first start tap logs 002 event0016 with detail Digital; the next tap on that button
        // logs 002 event0002 with no detail.
        tap(first.mStartButton)
        assertTrue(sent.contains(SamsungAnalytics.Log("002", "event0016", "Digital")))
        tap(first.mStartButton)
        assertTrue(sent.contains(SamsungAnalytics.Log("002", "event0002", null)))

        newProcess()
        // A second process in analog mode, where the start and stop taps log under screens 005 and
        // 006.
        saveFullMode(constants.STOPWATCH_ANALOG)
        val analog = launch().get().mStopwatchAnalogFragment!!
        tap(analog.mStartButton, 1000)
        tap(analog.mStopButton)
        assertTrue(sent.contains(SamsungAnalytics.Log("005", "event0002", null)))
        assertTrue(sent.contains(SamsungAnalytics.Log("006", "event0003", null)))
    }
}

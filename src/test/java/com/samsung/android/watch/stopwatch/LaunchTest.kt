/*
 * Checks that the launch intent opens StopwatchActivity under StopwatchApplication, showing the
 * digital face at 00:00.00 with its start button.
 */
package com.samsung.android.watch.stopwatch

import android.view.View
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherIntentOpensDigitalFaceAtZero() {
        // There is no @Before here, so the static state is cleared inline.
        newProcess()
        assertTrue(app is StopwatchApplication)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StopwatchActivity::class.java.name, intent.component!!.className)

        val digital = launch().get().mStopwatchDigitalFragment!!
        assertEquals("00:00.00", digital.mDurationHoursMinutesSecondsView!!.text.toString())
        assertEquals(View.VISIBLE, digital.mStartButton!!.visibility)
        // isShown also needs every ancestor to be visible and the view to be attached.
        assertTrue(digital.mStartButton!!.isShown)
    }
}

package com.samsung.android.watch.stopwatch

import android.view.View
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherIntentOpensDigitalFaceAtZero() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is StopwatchApplication)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StopwatchActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(StopwatchActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val digital = activity.mStopwatchDigitalFragment!!
        assertEquals("00:00.00", digital.mDurationHoursMinutesSecondsView!!.text.toString())
        assertEquals(View.VISIBLE, digital.mStartButton!!.visibility)
    }
}

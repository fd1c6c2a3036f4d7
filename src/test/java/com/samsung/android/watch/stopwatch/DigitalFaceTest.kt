/*
 * Runs the digital face through start, stop and resume; lap order, colours and limit; reset; the
 * maximum time; a locale change; and collapsing the app bar. setUp launches in digital full mode
 * and keeps the controller so a test can push a configuration change. Each test taps buttons on
 * StopwatchDigitalFragment, then reads its time text, buttons, lap rows and the shared
 * StopwatchData.
 */
package com.samsung.android.watch.stopwatch

import android.graphics.Color
import android.content.res.Configuration
import android.view.View
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.activity.StopwatchDigitalFragment
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchUtils
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DigitalFaceTest {
    private lateinit var controller: ActivityController<StopwatchActivity>
    private lateinit var face: StopwatchDigitalFragment

    @Before
    fun setUp() {
        newProcess()
        saveFullMode()
        controller = launch()
        face = controller.get().mStopwatchDigitalFragment!!
    }

    private fun time() = face.mDurationHoursMinutesSecondsView!!.text.toString()

    /**
     * True only when every given button is on screen; a null button fails through !!.
     */
    private fun shown(vararg buttons: View?) = buttons.all { it!!.isShown }

    @Test
    fun startStopAndResume() {
        assertTrue(shown(face.mStartButton))
        tap(face.mStartButton, 5000)
        assertTimes(listOf(5000), listOf(time()))
        assertTrue(shown(face.mStopButton, face.mLapButton))
        assertFalse(face.mStartButton!!.isShown)

        tap(face.mStopButton)
        val stopped = time()
        // Idling after stop must leave the text unchanged.
        idle(2000)
        assertEquals(stopped, time())
        // The spoken form must match what StopwatchUtils builds for the stopped reading.
        assertEquals(StopwatchUtils().getDescriptionString(face.requireContext(), 0, 0, 5, 0),
            face.mDurationHoursMinutesSecondsView!!.contentDescription)
        assertTrue(shown(face.mResumeButton, face.mResetButton))
        assertFalse(face.mStopButton!!.isShown)

        tap(face.mResumeButton, 1000)
        // Resume continues from 5000 ms, so 1000 ms more shows 6000.
        assertTimes(listOf(6000), listOf(time()))
    }

    @Test
    fun lapsAreListedNewestFirstWithSlowestAndFastest() {
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 2000)
        tap(face.mLapButton, 500)
        tap(face.mLapButton, 400)

        // Laps at 1000, 3000 and 3500 ms give splits of 1000, 2000 and 500 ms; rows list newest
        // first, so the columns read 03, 02, 01, totals 3500, 3000, 1000 and splits 500, 2000,
        // 1000.
        val rows = lapRows(face)
        assertEquals(listOf("03", "02", "01"), rows.map { it[0].text.toString() })
        assertTimes(listOf(3500, 3000, 1000), rows.map { it[1].text })
        assertTimes(listOf(500, 2000, 1000), rows.map { it[2].text })
        assertEquals(3, StopwatchData.lapCount)
        // The fastest lap (500 ms, first row) takes the min colour, the slowest (2000 ms) takes
        // the max colour, and the remaining lap is white.
        val colours = lapRows(face).map { it[1].currentTextColor }
        val res = face.resources
        assertEquals(listOf(res.getColor(R.color.stopwatch_min_lap_text_color, null),
            res.getColor(R.color.stopwatch_max_lap_text_color, null), Color.WHITE), colours)

        // 96 more laps bring the count to 99; the next tap adds none and shows the limit toast.
        repeat(96) { tap(face.mLapButton, 40) }
        assertEquals(99, StopwatchData.lapCount)
        tap(face.mLapButton)
        assertEquals(99, StopwatchData.lapCount)
        assertEquals("You can record up to 99 laps.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetClearsTimeAndLaps() {
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 1000)
        tap(face.mStopButton)
        tap(face.mResetButton, 1000)

        assertEquals("00:00.00", time())
        assertEquals(0, StopwatchData.lapCount)
        assertTrue(StopwatchManager.getListItems().isEmpty())
        assertEquals(0, lapRows(face).size)
        assertTrue(shown(face.mStartButton))
        assertFalse(face.mResumeButton!!.isShown || face.mResetButton!!.isShown)
    }

    @Test
    fun maxTimeStopsAndDisablesResumeUntilReset() {
        tap(face.mStartButton, 40)
        // Jumping the clock 35999 s past the first 40 ms overshoots 9:59:59, yet the display is
        // held at 9:59:59.00 and the stopwatch leaves the running state.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(35999))
        idle(40)

        assertFalse(StopwatchManager.isInStartState())
        assertEquals("9:59:59.00", time())
        assertTrue(shown(face.mResumeButton, face.mResetButton))
        // At the limit, Resume is disabled and dimmed to 0.4, and Reset restores both.
        assertFalse(face.mResumeButton!!.isEnabled)
        assertEquals(0.4f, face.mResumeButton!!.alpha)

        tap(face.mResetButton)
        assertTrue(face.mResumeButton!!.isEnabled)
        assertEquals(1f, face.mResumeButton!!.alpha)
    }

    @Test
    fun localeChangeRereadsButtonLabels() {
        // A stale label is set first, so the check proves the labels are read again after the
        // change.
        face.mStartButton!!.text = "old"
        val config = Configuration(face.resources.configuration)
        config.setLocale(Locale.FRANCE)
        controller.configurationChange(config)
        assertEquals("Start", face.mStartButton!!.text)
        // The button's text locale follows the new configuration.
        assertEquals(Locale.FRANCE, face.mStartButton!!.textLocale)
    }

    @Test
    fun collapsingTheBarScalesTheTimeAndButtons() {
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 1000)
        val stop = face.mStopButton!!
        // The stop button's expanded translation, kept to compare after collapsing and expanding
        // again.
        val expandedTranslation = stop.translationX
        val res = face.resources

        face.mAppBarLayout!!.setExpanded(false, false)
        idle(500)
        // Collapsed, the time scales to 0.7 and the stop button takes the round button width.
        assertEquals(0.7f, face.mDurationHoursMinutesSecondsView!!.scaleX, 0.001f)
        assertEquals(res.getDimensionPixelSize(R.dimen.stopwatch_round_button_width), stop.layoutParams.width)
        assertTrue(stop.translationX != expandedTranslation)
        idle(500)
        // Counts logs for screen 004 with event0007; collapsing sends one, and expanding sends
        // none.
        val collapseLogs = { SamsungAnalytics.sentLogs.count { it.screenId == "004" && it.eventId == "event0007" } }
        assertEquals(1, collapseLogs())

        face.mAppBarLayout!!.setExpanded(true, false)
        idle(500)
        assertEquals(1f, face.mDurationHoursMinutesSecondsView!!.scaleX, 0.001f)
        assertEquals(res.getDimensionPixelSize(R.dimen.stopwatch_resume_button_width), stop.layoutParams.width)
        // Expanding restores scale 1, the resume button width and the original translation.
        assertEquals(expandedTranslation, stop.translationX, 0.001f)
        assertEquals(1, collapseLogs())
    }
}

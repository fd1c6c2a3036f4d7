/*
 * Checks the analog face. It covers the time text through start, stop, resume, lap and reset, and
 * what the lap marker view draws in each state. It also checks how collapsing the app bar swaps
 * the dial for the lap list. setUp saves analog full mode before launch so the activity opens on
 * StopwatchAnalogFragment, and every test reads that fragment and the marker from its root view.
 */
package com.samsung.android.watch.stopwatch

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.samsung.android.watch.stopwatch.activity.StopwatchAnalogFragment
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchLapMarkerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalogFaceTest {
    private lateinit var face: StopwatchAnalogFragment
    private lateinit var marker: StopwatchLapMarkerView

    @Before
    fun setUp() {
        newProcess()
        saveFullMode(constants.STOPWATCH_ANALOG)
        face = launch().get().mStopwatchAnalogFragment!!
        marker = face.mRootView!!.findViewById(R.id.stopwatch_lap_marker)
    }

    private fun time() = face.mDurationHoursMinutesSecondsView!!.text.toString()

    /** The colours of the lines the marker draws in one frame, and whether it asks for the next. */
    private fun drawMarker(): Pair<List<Int>, Boolean> {
        val colours = ArrayList<Int>()
        // A Canvas that records only the paint colour of each drawLine call and ignores all other
        // drawing.
        val canvas = object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                colours.add(paint.color)
            }
        }
        // Clearing the flag first makes wasInvalidated report only a redraw asked for during this
        // onDraw or the idle after it.
        shadowOf(marker).clearWasInvalidated()
        marker.onDraw(canvas)
        idle(100)
        return colours to shadowOf(marker).wasInvalidated()
    }

    /**
     * The lap hand colour, read from resources each time it is used.
     */
    private val lapHand get() = face.resources.getColor(R.color.lap_hand_color, null)

    @Test
    fun runLapsAndResetWithTheLapMarker() {
        tap(face.mStartButton, 3000)
        assertTimes(listOf(3000), listOf(time()))
        assertTrue(face.mStopButton!!.isShown && face.mLapButton!!.isShown)
        // While running, the marker draws lines, none yet in the lap hand colour, and asks for
        // another frame.
        val (running, redraws) = drawMarker()
        assertTrue(running.isNotEmpty() && lapHand !in running && redraws)

        tap(face.mStopButton)
        val stopped = time()
        idle(1000)
        assertEquals(stopped, time())
        assertTrue(face.mResumeButton!!.isShown && face.mResetButton!!.isShown)
        // Once stopped, a frame no longer asks for the next one.
        assertFalse(drawMarker().second)

        tap(face.mResumeButton, 1000)
        // Resume continues from the stopped reading, so the expected time is millis(stopped) plus
        // 1000.
        assertTimes(listOf(millis(stopped) + 1000), listOf(time()))
        tap(face.mLapButton, 1000)
        assertEquals(1, StopwatchData.lapCount)
        assertTrue(face.mAssistPanel!!.isShown)
        assertEquals("1 lap", face.mRootView!!.findViewById<TextView>(R.id.lap_count_view).text)
        // After one lap, two lines are drawn in the lap hand colour.
        assertEquals(2, drawMarker().first.count { it == lapHand })

        tap(face.mStopButton)
        tap(face.mResetButton, 100)
        assertEquals("00:00.00", time())
        assertEquals(0, StopwatchData.lapCount)
        assertTrue(face.mStartButton!!.isShown)
        assertFalse(face.mAssistPanel!!.isShown)
        // Reset removes every lap-hand line from the marker.
        assertTrue(lapHand !in drawMarker().first)
    }

    @Test
    fun collapsingShowsTheLapListAndExpandingTheDial() {
        tap(face.mStartButton, 1000)
        tap(face.mLapButton, 1000)
        tap(face.mLapButton, 500)

        // The second argument false collapses the bar without animation.
        face.mAppBarLayout!!.setExpanded(false, false)
        idle(500)
        val list = face.mRootView!!.findViewById<ListView>(R.id.stopwatch_watchlist)
        // Collapsed, the lap state in StopwatchData is false, the dial parts are hidden, and the
        // list holds one row for each of the two laps.
        assertFalse(StopwatchData.expandLapStatus)
        assertFalse(marker.isShown)
        assertFalse(face.mAssistPanel!!.isShown)
        assertTrue(list.isShown)
        assertEquals(2, list.adapter.count)
        assertTrue(face.mRootView!!.findViewById<View>(R.id.horizontal_divider).isShown)

        face.mAppBarLayout!!.setExpanded(true, false)
        idle(500)
        assertTrue(StopwatchData.expandLapStatus)
        assertTrue(marker.isShown)
        assertTrue(face.mAssistPanel!!.isShown)
        assertFalse(list.isShown)
    }
}

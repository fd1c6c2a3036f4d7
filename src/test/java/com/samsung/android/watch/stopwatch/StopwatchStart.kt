package com.samsung.android.watch.stopwatch

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.samsung.android.watch.stopwatch.model.StopwatchData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric, its host here, from the launcher intent and prints what the
 * first screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StopwatchStart {
    @Test
    fun start() {
        val activity = launch().get()
        val face = if (StopwatchData.selectedFragment == 1) activity.mStopwatchAnalogFragment!! else activity.mStopwatchDigitalFragment!!
        println("${app.javaClass.simpleName} started ${activity.javaClass.simpleName}")
        println("face: ${face.mRootView!!.contentDescription}, selection mode: ${face.isInSelectionMode}")
        println("time: ${face.mDurationHoursMinutesSecondsView!!.text}")
        println("buttons: " + buttons(face.mRootView!!).joinToString { it.text })
    }

    private fun buttons(view: View): List<Button> = when {
        view is Button -> if (view.isShown) listOf(view) else emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}

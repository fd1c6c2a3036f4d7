/*
 * Abstract touch listener that turns raw touch events into taps, long presses and directional
 * swipe callbacks. onTouch times each press itself to decide taps, then passes every event to a
 * GestureDetector whose inner listener sorts scrolls by angle and flings by distance and velocity.
 * Subclasses must implement onTap; the swipe and long-press hooks default to no-ops.
 */
package com.samsung.android.watch.stopwatch.callback

import android.content.Context
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import com.samsung.android.watch.stopwatch.utils.Logger
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.atan2

abstract class StopwatchSwipeTouchListener(context: Context?) : OnTouchListener {
    /**
     * Time of the latest ACTION_DOWN, read on ACTION_UP to measure how long the press lasted.
     */
    var startClickTime: Long = 0
    abstract fun onTap()

    private val gestureDetector: GestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A press released within 300 ms counts as a tap
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startClickTime = Calendar.getInstance().timeInMillis
            }
            MotionEvent.ACTION_UP -> {
                val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                if (clickDuration < 300) {
                    Logger.i(TAG, "onTouch")
                    onTap()
                }
            }
        }
        // Every event also goes to the detector, so one gesture can fire onTap as well as a scroll
        // or fling callback; the detector's result is what onTouch reports.
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : SimpleOnGestureListener() {
        /**
         * x of the down event that last triggered onSwipeLeft; onScroll runs many times in one
         * gesture with the same e1, so this keeps onSwipeLeft from repeating within it.
         */
        private var scrollStartX = 0f
        /**
         * Returning true makes the detector report the down event as consumed, so the view keeps
         * delivering the rest of the gesture and scrolls and flings can be recognised.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            Logger.i(TAG, "onLongPress")
            this@StopwatchSwipeTouchListener.onLongPress()
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Swipe direction as an angle in degrees: 0 is rightward, 90 is upward.
            val angle = Math.toDegrees(
                atan2(
                    (e1.y - e2.y).toDouble(),
                    (e2.x - e1.x).toDouble()
                )
            ).toFloat()
            // Example: down at (100,100) and current point (160,110) give atan2(-10, 60) ≈ -9.5°,
            // inside (-45, 45], so onSwipeLeft fires once; later scroll events of that gesture
            // share e1.x, skip this branch and end at return false.
            if (angle > -45 && angle <= 45 && scrollStartX != e1.x) {
                scrollStartX = e1.x
                Logger.i(TAG, "Right to Left swipe performed +$distanceX")
                this@StopwatchSwipeTouchListener.onSwipeLeft()
                return true
            }
            // Angles near ±180 are only logged and return false, leaving the event unconsumed.
            if (angle >= 135 && angle < 180 || angle < -135 && angle > -180) {
                Logger.i(TAG, "Left to Right swipe performed")
                return false
            }
            // Downward scrolls are consumed with no callback, while upward ones (45 to 135) call
            // onSwipeTop and are consumed.
            if (angle < -45 && angle >= -135) {
                Logger.i(TAG, "Up to Down swipe performed")
                return true
            }
            if (angle > 45 && angle <= 135) {
                this@StopwatchSwipeTouchListener.onSwipeTop()

                Logger.i(TAG, "Down to Up swipe performed")
                return true
            }
            return false
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            Logger.i(TAG, "onFLing")
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // Horizontal dominance needs no distance or velocity threshold, and this branch
                // leaves result false even when it calls onSwipeRight.
                if (abs(diffX) > abs(diffY)) {
                    if (diffX <= 0) {
                        this@StopwatchSwipeTouchListener.onSwipeRight()
                    }
                } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        this@StopwatchSwipeTouchListener.onSwipeBottom()
                    } else {
                        this@StopwatchSwipeTouchListener.onSwipeTop()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }

    }

    /**
     * No-op hooks that subclasses override as needed.
     */
    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
    open fun onSwipeTop() {}
    open fun onSwipeBottom() {}
    open fun onLongPress() {}
    companion object {
        private const val TAG = "StopwatchSwipeTouchListener"
        private const val SWIPE_THRESHOLD = 40f
        private const val SWIPE_VELOCITY_THRESHOLD = 40f
    }
}

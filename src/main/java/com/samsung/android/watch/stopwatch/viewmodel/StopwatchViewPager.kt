/*
 * A ViewPager whose paging can be switched off, and which closes the hosting StopwatchActivity on
 * a short rightward swipe that starts near the left edge. onInterceptTouchEvent stores the raw X
 * of each event it sees, and onTouchEvent compares that value on finger-up. Shared flags in
 * StopwatchData decide when the edge gesture and horizontal scrolling apply.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData

class StopwatchViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    @JvmField
    var x1: Int=0
    @JvmField
    var x2: Int=0
    @JvmField
    var swipeEnabled: Boolean = true
    /**
     * Set through init. It must be set before an edge swipe completes, because the finish call
     * dereferences it with !!.
     */
    @JvmField
    var mStopwatchActivity: StopwatchActivity? = null

    fun init(stopwatchActivity: StopwatchActivity){
        mStopwatchActivity = stopwatchActivity
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_UP){
            x2 = event.rawX.toInt()
            val deltaX = x2 - x1
            //Swipe from left to right.
            if (((x1 < resources.displayMetrics.widthPixels / 9 && StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.DIGITAL.ordinal)
                        || (x1 < resources.displayMetrics.widthPixels / 9 && StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.ANALOG.ordinal)) && StopwatchData.isInSelectionMode) {
                if (deltaX > 10) {
                    mStopwatchActivity!!.finish()
                    return true
                }
            }
        }
        if (swipeEnabled) {
            return super.onTouchEvent(event)
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        x1 = event.rawX.toInt()
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event)
        }
        return false
    }

    fun setSwipePagingEnabled(enabled: Boolean) {
        this.swipeEnabled = enabled
    }

    /**
     * Outside selection mode this reports that no horizontal scrolling is possible in either
     * direction.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (StopwatchData.isInSelectionMode) {
            super.canScrollHorizontally(direction)
        } else {
            false
        }
    }
}

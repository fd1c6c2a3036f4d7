/*
 * An abstract Fragment that holds the shared stopwatch screen: the time text, the start, stop,
 * lap, resume and reset buttons, the app bar and the scroll views. It drives them from
 * StopwatchManager's state and the time fields in StopwatchData. While the stopwatch runs, a
 * Runnable re-posts itself on mHandler every 40 ms to push elapsed time into StopwatchData and the
 * time text. updateUiState is the central entry point: it cancels the tick, picks text, colour and
 * buttons for the start, stop or reset state, and restarts the tick only in start state.
 * Subclasses supply the layout-specific parts (scaling, translation, selection mode) that the app
 * bar and touch listeners call. initView must run before anything touches the views, and mHandler
 * must be assigned from outside before updateUiState or the tick run, since both use it with !!.
 */
package com.samsung.android.watch.stopwatch.activity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.callback.StopwatchSwipeTouchListener
import com.samsung.android.watch.stopwatch.complications.StopwatchComplicationUtils
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.HepticFeedback
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.utils.PowerController
import com.samsung.android.watch.stopwatch.utils.SALogging
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchListViewModel
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchUtils
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchViewPager

/**
 * Base fragment class
 * contains common elements and methods which can be used for analog stopwatch and digital stopwatch fragment
 */
abstract class StopwatchBaseFragment(val TAG: String) : Fragment() {
    var mStopwatchListViewModel: StopwatchListViewModel? = null
    var mStopwatchManagerListener: StopwatchActivity.StopwatchManagerListenerImpl? = null
        private set
    /**
     * When this is null, the tick still stores elapsed time in StopwatchData but sets no text or
     * content description.
     */
    var mDurationHoursMinutesSecondsView: TextView? = null //00h:50m:10s
    var mStartButton: Button? = null

    var mResumeButton: Button? = null
    var mLapButton: Button? = null
    var mResetButton: Button? = null
    var mStopButton: Button? = null
    private var mLapCountView: TextView? = null
    private var mViewPager: StopwatchViewPager? = null
    private var mNestedScrollView: NestedScrollView? = null
    /**
     * Not assigned in this class; setFragmentVisibility only acts on it once a caller has set it.
     */
    var mRootView: View? = null
    var mAppBarLayout: AppBarLayout? = null
        private set
    var mcollapsingBar: CollapsingToolbarLayout? = null
        private set
    var mToolBar: androidx.appcompat.widget.Toolbar? = null
        private set
    /**
     * Never created here; every use goes through !!, so a caller must assign it before
     * updateUiState, stopStopwatch or the tick runs.
     */
    var mHandler: Handler? = null
    private var mToast: Toast? = null
    /**
     * While true, taps on the collapsing bar or scroll view call enterFullMode, and the app bar
     * listener ignores offset changes.
     */
    var isInSelectionMode = false
    /**
     * The tick sets this true on each run, so updateDurationText leaves the content description to
     * the tick's slower refresh. updateUiState sets it false so stop and reset redraws set the
     * description at once.
     */
    private var isUpdateDurationTaskHandlerRunning = false
    var mStopLapBtnDigitalView: LinearLayout? = null
        private set
    var mResumeResetBtnDigitalView: LinearLayout? = null
        private set
    /**
     * The analog button containers are not looked up by initView; they stay null until something
     * outside initView assigns them.
     */
    var mStopLapBtnAnalogView: LinearLayout? = null
    var mResumeResetBtnAnalogView: LinearLayout? = null
    /**
     * Receives the lap count string as its content description in updateLapCountView.
     */
    var mAssistPanel: ConstraintLayout? = null

    /**
     * Self-scheduling tick: each run re-posts itself after 40 ms, so the loop ends only on a
     * return path that skips the re-post or on removeCallbacks with this same object.
     */
    val mUpdateDurationTask: Runnable = object : Runnable {
        // hr, min, sec and millis keep the values last read for the spoken description; interval
        // counts ticks between description refreshes and keeps its count across start and stop.
        var hr: Long = 0
        var min: Long = 0
        var sec: Long = 0
        var millis: Long = 0
        var interval: Int = 0

        override fun run() {
            isUpdateDurationTaskHandlerRunning = true
            // Uses elapsedRealtime, which keeps counting through device sleep, so the shown time
            // matches the start time StopwatchManager recorded on that clock.
            val displayTime = SystemClock.elapsedRealtime() - StopwatchManager.getStartTime()

            // Checked before anything is drawn, so the display never passes MAX_TIME; returning
            // here without a re-post ends the loop after the stopwatch is stopped.
            if (displayTime >= StopwatchData.mStopWatchConstants.MAX_TIME) {
                maxTimeReachedGUIChanges()
                stopStopwatch()
                return
            }
            if (mDurationHoursMinutesSecondsView != null) {
                // If the stopwatch is already in stop state, any queued copy of this task is
                // removed and the loop ends without a re-post.
                if (StopwatchManager.isInStopState()) {
                    mHandler!!.removeCallbacks(mUpdateDurationTask)
                    return
                } else {
                    updateDurationText(displayTime)
                }
            } else {
                // Without a time view, StopwatchData is still fed, so its time values stay current
                // for other readers.
                StopwatchData.setInputTime(displayTime)
            }

            // The description is refreshed about once every 70 ticks, about 2.8 s at 40 ms each,
            // not every frame. interval starts at 0, so the first refresh comes on the 71st run;
            // after a reset to 0 and the increment below, every later refresh comes 70 runs apart.
            if (interval == 70) {
                // Read after this tick's setInputTime call, so the description uses the same
                // tick's StopwatchData values.
                hr = StopwatchData.sHour
                min = StopwatchData.sMinute
                sec = StopwatchData.sSecond
                millis = StopwatchData.sMillis

                // This line needs the context to be non-null; with the time view null, there is no
                // description to set.
                mDurationHoursMinutesSecondsView?.contentDescription = StopwatchUtils().getDescriptionString(context!!, hr, min, sec, millis)
                interval = 0
            }
            interval += 1
            mHandler!!.postDelayed(this, 40)

        }
    }

    /**
     * initView also assigns this view, so a value set here before initView is overwritten.
     */
    fun setMLapCountView(mLapCountView: TextView?) {
        this.mLapCountView = mLapCountView
    }

    /**
     * Controls whether updateDurationText writes the content description on each call.
     */
    fun setUpdateDurationTaskHandlerRunning(isUpdateDurationTaskHandlerRunning: Boolean) {
        this.isUpdateDurationTaskHandlerRunning = isUpdateDurationTaskHandlerRunning
    }

    /**
     * Views missing from the layout come back null. setCollapseBarClickListener uses
     * mcollapsingBar and mNestedScrollView with !!, so the layout must contain both, while
     * setAppBarListener tolerates a missing app bar.
     */
    fun initView(rootView: View) {
        mDurationHoursMinutesSecondsView = rootView.findViewById(R.id.stopwatch_duration_HMMSS)
        mStartButton = rootView.findViewById(R.id.start_button)
        mResumeButton = rootView.findViewById(R.id.resume_button)
        mLapButton = rootView.findViewById(R.id.lap_button)
        mResetButton = rootView.findViewById(R.id.reset_button)
        mStopButton = rootView.findViewById(R.id.stop_button)
        mStopLapBtnDigitalView = rootView.findViewById(R.id.stop_lap_layout)
        mResumeResetBtnDigitalView = rootView.findViewById(R.id.resume_rese_layout)
        mLapCountView = rootView.findViewById(R.id.lap_count_view)
        mAppBarLayout = rootView.findViewById(R.id.stopwatch_appbar)
        mcollapsingBar = rootView.findViewById(R.id.collapsing_toolbar)
        mNestedScrollView = rootView.findViewById(R.id.nested_scroll_view)
        mToolBar = rootView.findViewById(R.id.toolbar)
        setCollapseBarClickListener()
        setAppBarListener()
    }

    /**
     * Stores collaborators only; a null viewPager makes setViewPagerSideView a no-op.
     */
    fun init(stopwatchListViewModel: StopwatchListViewModel?,
             stopwatchManagerListener: StopwatchActivity.StopwatchManagerListenerImpl?,
             viewPager: StopwatchViewPager?) {
        mStopwatchListViewModel = stopwatchListViewModel
        mStopwatchManagerListener = stopwatchManagerListener
        mViewPager = viewPager
    }

    /**
     * set touch listeners for nestedscrollview and collapsingbar
     */
    fun setCollapseBarClickListener() {
        // A tap leaves selection mode only when this fragment is the selected page, so pages that
        // are not selected ignore taps on their bars.
        mcollapsingBar!!.setOnTouchListener(object : StopwatchSwipeTouchListener(context) {
            override fun onTap() {
                if (isInSelectionMode && StopwatchData.selectedFragment == getSelectedFragment()) {
                    Logger.i(TAG, "onTap")
                    enterFullMode()
                }
            }

            // Long press enters selection mode only from reset state and only once, with a
            // vibration and an analytics event.
            override fun onLongPress() {
                if (StopwatchManager.isInResetState()) {
                    if (!isInSelectionMode) {
                        Logger.i(TAG, "Start Long Press Animation")
                        SALogging.insertSaLog("002", "event0008")
                        HepticFeedback.playVibForLongPress(context!!)
                        enterSelectionMode()
                    }
                }

            }

            // A downward swipe fully expands the app bar before the base listener's own handling
            // runs.
            override fun onSwipeBottom() {
                Logger.i(TAG, "onBottomSwipe")
                mAppBarLayout!!.setExpanded(true)
                super.onSwipeBottom()
            }
        })

        // The scroll view handles only taps, with the same selection-mode and selected-page test
        // as the collapsing bar.
        mNestedScrollView!!.setOnTouchListener(object : StopwatchSwipeTouchListener(context) {
            override fun onTap() {
                if (isInSelectionMode && StopwatchData.selectedFragment == getSelectedFragment()) {
                    enterFullMode()
                }
            }
        })
    }

    /**
     * With sideView true, padding clipping is turned off and a page margin set, so neighbouring
     * pages can show at the edges; false turns clipping back on but keeps the last margin.
     */
    fun setViewPagerSideView(sideView: Boolean) {
        if (mViewPager == null) {
            return
        }
        if (sideView) {
            mViewPager?.clipToPadding = false
            mViewPager?.pageMargin = resources.getDimensionPixelSize(R.dimen.stopwatch_view_pager_page_margin)
        } else {
            mViewPager?.clipToPadding = true
        }
    }

    /**
     * update duration text on watch from the current hours, minutes, seconds and millis,
     * and update the current lap time
     * @param displayTime current time elapsed
     */
    fun updateDurationText(displayTime: Long) {
        // Stores the time first, so StopwatchData is updated even when the method returns early
        // for a missing view.
        StopwatchData.setInputTime(displayTime)
        val hr: Long
        val min: Long
        val sec: Long
        val millis: Long

        if (mDurationHoursMinutesSecondsView == null) {
            return
        }

        // A zero time always gets a zero description, even while the tick flag is set.
        if (displayTime == 0L) {
            mDurationHoursMinutesSecondsView!!.contentDescription = StopwatchUtils().getDescriptionString(context!!, 0, 0, 0, 0)
        }

        hr = StopwatchData.sHour
        min = StopwatchData.sMinute
        sec = StopwatchData.sSecond
        millis = StopwatchData.sMillis

        // Outside the tick (for example stop or reset redraws from updateUiState), the description
        // is set on every call; during the tick it is refreshed only every 70 runs.
        if (!isUpdateDurationTaskHandlerRunning) {
            mDurationHoursMinutesSecondsView!!.contentDescription = StopwatchUtils().getDescriptionString(context!!, hr, min, sec, millis)
        }

        val text = StopwatchData.getTimeString() + StopwatchData.getMillisString()

        mDurationHoursMinutesSecondsView?.text = text
        mDurationHoursMinutesSecondsView?.visibility = View.VISIBLE
        // The current lap time is the difference between elapsedMillis and elapsedMillisBefore in
        // StopwatchData, e.g. 65000 minus 60000 gives a 5000 ms lap.
        StopwatchData.setInputLapTime(StopwatchData.elapsedMillis - StopwatchData.elapsedMillisBefore)

    }


    /**
     * stop stopwatch and update ui
     */
    fun stopStopwatch() {
        // Order matters: the manager is stopped first, so updateUiState sees stop state, cancels
        // the tick and shows resume and reset. The complication is refreshed after that, and
        // dimming is released last.
        Logger.i(TAG, "stopStopwatch")
        if (context != null) {
            StopwatchManager.stop(context!!)
        }
        updateUiState()
        if (context != null) {
            StopwatchComplicationUtils.requestProviderUpdate(context!!)
        }
        PowerController.releaseDim()
    }


    fun setLapBtnClicked(lapBtnClicked: Boolean) {}

    /**
     * update UI according to current state of stopwatch
     */
    fun updateUiState() {
        Logger.i(TAG, "updateUI started = " + StopwatchManager.isInStartState())
        // Cancelling first means at most one tick chain runs, because start state posts a fresh
        // one below.
        mHandler!!.removeCallbacks(mUpdateDurationTask)
        isUpdateDurationTaskHandlerRunning = false
        val expandLapStatus = getExpandLapStatus()
        setCurrentTimeVisibility()
        setLapCountVisibility(expandLapStatus)
        // Three cases: start state re-posts the tick and uses white text; stop state shows
        // StopwatchManager's stopped duration in white; any other state shows zero in
        // time_text_color.
        if (StopwatchManager.isInStartState()) {
            mHandler!!.post(mUpdateDurationTask)
            if (mDurationHoursMinutesSecondsView != null) {
                mDurationHoursMinutesSecondsView!!.setTextColor(resources.getColor(R.color.white))
            }
            setExpandBtnVisibility()
        } else if (StopwatchManager.isInStopState()) {
            val displayTime = StopwatchManager.getStoppedDuration()
            updateDurationText(displayTime)
            if (mDurationHoursMinutesSecondsView != null) {
                mDurationHoursMinutesSecondsView!!.setTextColor(resources.getColor(R.color.white))
            }
            setExpandBtnVisibility()
        } else {
            updateDurationText(0)
            setExpandBtnVisibility()
            if (mDurationHoursMinutesSecondsView != null) {
                mDurationHoursMinutesSecondsView!!.setTextColor(resources.getColor(R.color.time_text_color))
            }
        }
    }

    /**
     * set lap count text view visibility
     * @param expandLapStatus
     */
    fun setLapCountVisibility(expandLapStatus: Boolean) {
        // With no laps, visibility is left as it is. With laps, the view is GONE unless the lap
        // list is expanded.
        val lapCount = StopwatchData.lapCount

        if (lapCount > 0 && !expandLapStatus) {
            if (mLapCountView != null) {
                mLapCountView!!.visibility = View.GONE
            }
        } else if (lapCount > 0) {
            if (mLapCountView != null) {
                mLapCountView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each subclass reports whether its lap list is expanded; this decides lap count visibility in
     * updateUiState.
     */
    abstract fun getExpandLapStatus(): Boolean

    abstract fun setCurrentTimeVisibility()

    /**
     * Called when selection mode is entered, to return the subclass's display to its reset state.
     */
    abstract fun resetStopwatch()

    /**
     * change visibility of expand buttons lap, start, stop, reset
     */
    fun setExpandBtnVisibility() {
        // Start state shows stop and lap; stop state shows resume and reset; any other state shows
        // only start. Null buttons are skipped.
        if (StopwatchManager.isInStartState()) {
            if (mStartButton != null) {
                mStartButton!!.visibility = View.GONE
            }
            if (mStopButton != null) {
                mStopButton!!.visibility = View.VISIBLE
            }
            if (mLapButton != null) {
                mLapButton!!.visibility = View.VISIBLE
            }
            if (mResumeButton != null) {
                mResumeButton!!.visibility = View.GONE
            }
            if (mResetButton != null) {
                mResetButton!!.visibility = View.GONE
            }

        } else if (StopwatchManager.isInStopState()) {
            if (mStartButton != null) {
                mStartButton!!.visibility = View.GONE
            }
            if (mStopButton != null) {
                mStopButton!!.visibility = View.GONE
            }
            if (mLapButton != null) {
                mLapButton!!.visibility = View.GONE
            }
            if (mResumeButton != null) {
                mResumeButton!!.visibility = View.VISIBLE
            }
            if (mResetButton != null) {
                mResetButton!!.visibility = View.VISIBLE
            }

        } else {
            if (mStartButton != null) {
                mStartButton!!.visibility = View.VISIBLE
            }
            if (mStopButton != null) {
                mStopButton!!.visibility = View.GONE
            }
            if (mLapButton != null) {
                mLapButton!!.visibility = View.GONE
            }
            if (mResumeButton != null) {
                mResumeButton!!.visibility = View.GONE
            }
            if (mResetButton != null) {
                mResetButton!!.visibility = View.GONE
            }
        }
    }

    /**
     * set appbar listener
     * move, scale and recolour buttons and time text while the appbar scrolls
     */
    fun setAppBarListener() {
        // Each offset change reshapes the layout. The subclass methods receive the signed offset
        // and the scroll range so they can interpolate between the expanded and collapsed layouts.
        if (mAppBarLayout != null) {
            mAppBarLayout!!.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // A zero scroll range would make the percentage maths below divide by zero, so
                    // such layouts are ignored.
                    if (appBarLayout.totalScrollRange == 0) {
                        return
                    }
                    if (isInSelectionMode) {
                        return
                    }
                    // Only the currently selected fragment reacts, so a page that is not selected
                    // in the pager does not animate.
                    if (StopwatchData.selectedFragment != getSelectedFragment()) {
                        return
                    }
                    val initXOffset = resources.getDimensionPixelSize(R.dimen.stopwatch_btns_vi_translation_x).toFloat()
                    // State 0 is reported first and then replaced with 1 only when fully
                    // collapsed; the check below resets it to 0 for any partial offset, so 1 means
                    // exactly collapsed.
                    onChangeAppbarState(0)
                    if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {
                        Logger.i(TAG, "appbar collapsed")
                        // Analytics are sent only on the first full collapse after an expansion,
                        // since isSwipeUp blocks repeats until the bar is fully expanded again.
                        if (StopwatchData.selectedFragment == StopwatchConstants().STOPWATCH_DIGITAL && !StopwatchData.isSwipeUp) {
                            SALogging.insertSaLog("004", "event0007")
                        } else if (StopwatchData.selectedFragment == StopwatchConstants().STOPWATCH_ANALOG && !StopwatchData.isSwipeUp) {
                            SALogging.insertSaLog("006", "event0009")
                        }
                        StopwatchData.isSwipeUp = true
                        onChangeAppbarState(1)
                    } else if (verticalOffset == 0) {
                        Logger.i(TAG, "appbar expanded")
                        StopwatchData.isSwipeUp = false
                    }
                    Logger.i(TAG, "totalScrollRange" + appBarLayout.totalScrollRange + " verticalOffset: " + verticalOffset)
                    if (appBarLayout.totalScrollRange != Math.abs(verticalOffset)) {
                        onChangeAppbarState(0)
                    }

                    // Always true here after the zero-range return above; the calls then run on
                    // every offset change.
                    if (appBarLayout.totalScrollRange != 0) {
                        translateButtons(initXOffset, verticalOffset.toFloat(), appBarLayout.totalScrollRange)
                        scrollTimeText(initXOffset, verticalOffset.toFloat(), appBarLayout.totalScrollRange)
                        scaleTimeText(verticalOffset.toFloat(), appBarLayout.totalScrollRange)
                        changeTextColour(verticalOffset.toFloat(), appBarLayout.totalScrollRange)
                        updateButtonsWidth(verticalOffset.toFloat(), appBarLayout.totalScrollRange)
                    }
                }

            })
        }
    }

    /**
     * 0 means not fully collapsed and 1 means fully collapsed, as set in the app bar listener.
     */
    abstract fun onChangeAppbarState(appbarState: Int)

    /**
     * update lap text view content
     */
    fun updateLapCountView() {
        Logger.i(TAG, "updateLapCountView")
        val lapCount = StopwatchData.lapCount
        // The plural string is built even for zero laps; at zero the view becomes INVISIBLE rather
        // than GONE, so it keeps its layout space.
        val lapString = resources.getQuantityString(R.plurals.lap_count, lapCount, lapCount)
        if (lapCount >= 1) {
            if (mLapCountView != null) {
                mLapCountView!!.visibility = View.VISIBLE
            }
            if (mLapCountView != null) {
                mLapCountView!!.text = lapString
            }

            if (mLapCountView != null) {
                mLapCountView!!.contentDescription = lapString
            }
            if (mAssistPanel != null) {
                mAssistPanel!!.contentDescription = lapString
            }

        } else {
            if (mLapCountView != null) {
                mLapCountView!!.text = lapString
            }
            if (mLapCountView != null) {
                mLapCountView!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * on swipe up time text and buttons will start shrinking, to scale time text width and move buttons accordingly
     * @param verticalOffset
     * @param totalScrollRange
     */
    abstract fun scaleTimeText(verticalOffset: Float, totalScrollRange: Int)
    /**
     * These subclass hooks take the app bar's signed vertical offset and scroll range and map the
     * collapse fraction to position, width or scale.
     */
    abstract fun scrollTimeText( initOffset: Float, verticalOffset: Float, totalScrollRange: Int)
    abstract fun translateButtons(initOffset: Float, verticalOffset: Float, totalScrollRange: Int)
    abstract fun updateButtonsWidth(verticalOffset: Float, totalScrollRange: Int)
    /**
     * Compared against StopwatchData.selectedFragment to decide whether this page reacts to
     * touches and scrolling.
     */
    abstract fun getSelectedFragment(): Int
    abstract fun enterSelectionMode()
    abstract fun enterFullMode()

    /**
     * change text color of all the buttons upon scrolling
     */
    fun changeTextColour(verticalOffset: Float, totalScrollRange: Int) {

        // delta is the collapsed percentage: offset -100 with range 200 gives 50. At -180 it is
        // 90, still the expanded reset background; at -190 it is 95, which switches to the
        // single-line background.
        val delta = (Math.abs(verticalOffset) / totalScrollRange * 100).toInt()
        val textColor = StopwatchUtils().getTextColour(delta, "FFFFFF")
        val resetButtonTextColor = StopwatchUtils().getTextColour(delta, "000000")

        if (delta > 90) {
            updateResetButtonBackground(false)
        } else {
            updateResetButtonBackground(true)
        }

        // All four buttons are used with !!, so the layout must contain them whenever the app bar
        // scrolls or resetButtonsState runs.
        mResetButton!!.setTextColor(resetButtonTextColor)
        mStopButton!!.setTextColor(textColor)
        mResumeButton!!.setTextColor(textColor)
        mLapButton!!.setTextColor(textColor)
    }

    abstract fun updateResetButtonBackground(enableSingleLineMode: Boolean)

    /**
     * function to change textsize to expanded or collapsed
     */
    fun updateTimeTextSize() {
        // for time text

        val textSizeAnimation = ValueAnimator.ofFloat(mDurationHoursMinutesSecondsView!!.textSize, if (StopwatchData.lapCount > 0)
            resources.getDimension(R.dimen.expand_time_view_text_min_size)
        else
            resources.getDimension(R.dimen.expand_time_view_text_size))
        textSizeAnimation.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Float
            if (mDurationHoursMinutesSecondsView != null) {
                mDurationHoursMinutesSecondsView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue)
            }
        }
        textSizeAnimation.setTarget(mDurationHoursMinutesSecondsView)
        textSizeAnimation.duration = 500

        // for top margin for time text
        val params = mDurationHoursMinutesSecondsView!!.layoutParams as LinearLayout.LayoutParams
        // The top margin runs to 0 with laps and to the dimension value without, in step with the
        // size change.
        val topMarginAnimation = ValueAnimator.ofInt(params.topMargin, if (StopwatchData.lapCount > 0)
            0
        else
            resources.getDimensionPixelSize(R.dimen.stopwatch_time_view_text_top_margin))
        topMarginAnimation.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            // The same params object is changed and assigned back, which makes the view lay itself
            // out again with the new margin.
            params.topMargin = animatedValue
            if (mDurationHoursMinutesSecondsView != null) {
                mDurationHoursMinutesSecondsView!!.layoutParams = params
            }
        }
        topMarginAnimation.duration = 500
        topMarginAnimation.setTarget(mDurationHoursMinutesSecondsView)

        val animatorSet = AnimatorSet()
        // Both animations run together for 500 ms, so size and margin finish at the same time.
        animatorSet.playTogether(topMarginAnimation, textSizeAnimation)
        animatorSet.start()

    }

    /**
     * reset buttons view to initial state
     */
    fun resetButtonsState() {
        // Offset 0 with a nonzero range means fully expanded: changeTextColour gets delta 0, and
        // the range of 2 only prevents division by zero.
        updateButtonsWidth(0f, 2)
        changeTextColour(0f, 2)
        scaleTimeText(0f, 2)
        translateButtons(resources.getDimensionPixelSize(R.dimen.stopwatch_btns_vi_translation_x).toFloat(), 0f, 2)
    }

    /**
     * hide or show view
     * @param visibility View.Visible or view.Gone
     */
    fun setFragmentVisibility(visibility: Int) {
        if (mRootView != null) {
            mRootView?.visibility = visibility
        }
    }

    /**
     * change UI when maximum time is reached
     */
    fun maxTimeReachedGUIChanges() {
        // Resume is disabled and faded, while the resume and reset container is shown.
        // stopStopwatch runs after this in the tick and sets each button's visibility for stop
        // state.
        StopwatchData.isMaxTimeReached = true
        if (mResumeButton != null) {
            mResumeButton!!.isEnabled = false
        }
        // Digital layouts fade resume to 0.4 alpha; all other fragments use the analog containers
        // and 0.6 alpha.
        if (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.DIGITAL.ordinal) {
            if (mStopLapBtnDigitalView != null) {
                mStopLapBtnDigitalView!!.visibility = View.GONE
            }
            if (mResumeResetBtnDigitalView != null) {
                mResumeResetBtnDigitalView!!.visibility = View.VISIBLE
            }
            if (mResumeButton != null) {
                mResumeButton?.alpha = 0.4f
            }
        } else {
            if (mStopLapBtnAnalogView != null) {
                mStopLapBtnAnalogView!!.visibility = View.GONE
            }
            if (mResumeResetBtnAnalogView != null) {
                mResumeResetBtnAnalogView!!.visibility = View.VISIBLE
            }
            if (mResumeButton != null) {
                mResumeButton?.alpha = 0.6f
            }
        }
    }

    fun setMLastSecondsDisplayed(lastSecondsDisplayed: Long) {}

    fun setMLastMinutesDisplayed(lastMinutesDisplayed: Long) {}

    fun setMLastHoursDisplayed(lastHoursDisplayed: Long) {}

    fun setMTimeButtonLayout(timeButtonLayout: ConstraintLayout?) {}

    /**
     * on selection mode changed,notify view and update collapsing bar
     * @param mode true if selection mode is entered
     *
     */
    fun onSelectionModeChanged(mode: Boolean) {
        // Only entering selection mode acts; leaving it (false) does nothing here.
        if (mode) {
            resetStopwatch()
            updateCollapsingBar()
        }

    }
    abstract fun updateCollapsingBar()

    /**
     * show toast when max lap count is reached
     */
    fun showToastForMaxLaps() {
        // The message includes MAX_LAP_COUNT. A new toast is shown only when the previous one's
        // view is not still visible, so repeated lap presses at the limit do not stack toasts.
        val toastText = resources.getString(R.string.max_lap_count_reached_toast_message,
                StopwatchData.mStopWatchConstants.MAX_LAP_COUNT)
        // Skip if a toast is already shown.
        if (mToast != null && mToast!!.view != null
                && mToast!!.view.windowVisibility == View.VISIBLE) {
            return
        }
        mToast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
        mToast?.show()
    }

}

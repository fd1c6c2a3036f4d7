/*
 * Drives the digital stopwatch page: it builds the view, wires the start, stop, resume, reset and
 * lap buttons to StopwatchManager and StopwatchData, and keeps the button groups, lap list and
 * collapsing bar in step with the running state. The page has two modes. In selection mode the
 * root is shrunk to 0.56 scale, and a tap on start only brings the page back. In full mode the
 * buttons run the stopwatch. The mode is saved to shared preferences and read back in onResume.
 * While the ambient-mode broadcast says ON and the stopwatch is running, a Handler task redraws a
 * separate always-on layout every 40 ms.
 */
package com.samsung.android.watch.stopwatch.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.complications.StopwatchComplicationUtils
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.HepticFeedback
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.utils.PowerController
import com.samsung.android.watch.stopwatch.utils.SALogging
import com.samsung.android.watch.stopwatch.utils.Utils
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager

import java.util.Locale

/**
 * Fragment for the digital stopwatch style. It builds on StopwatchBaseFragment's shared view
 * fields and handler, and passes its own index from getSelectedFragment to the shared click and
 * resume logic.
 */
class StopwatchDigitalFragment : StopwatchBaseFragment("StopwatchDigitalFragment") {
    /**
     * Read by startStopwatch. When it is false, starting marks the lap list as expanded. The start
     * tap clears it just before calling startStopwatch.
     */
    private var mIsListVisible: Boolean = false
    /**
     * Set from outside before the view is created. onViewCreated reads it once to force selection
     * mode, then clears it back to false.
     */
    var isPageScrolled: Boolean = false
    private var mCurrentTimeLayout: ConstraintLayout? = null
    private var mCurrentTimeText: TextView? = null
    /**
     * Container for the always-on copy of the elapsed time. It is shown or hidden only by the
     * ambient receiver.
     */
    private var mStopwatchAOD: ConstraintLayout? = null
    private var mDurationHoursMinutesSecondsViewAOD: TextView? = null
    private var mDurationHundredthsViewAOD: TextView? = null

    /**
     * Listens on the local broadcast registered in onViewCreated and unregistered in onDestroy.
     * Extras other than ON or OFF, and a null intent, are ignored.
     */
    private val mAmbientModeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getStringExtra("AMBIENT_MODE") == "ON") {
                // ON shows the always-on layout only while the stopwatch runs. A stopped or reset
                // stopwatch keeps it hidden.
                if (StopwatchManager.isInStartState()) {
                    // Starts the self-rescheduling 40 ms redraw loop. It goes on until the OFF
                    // branch or onDestroy removes it.
                    mHandler!!.post(mUpdateDurationTaskAOD)
                    mStopwatchAOD!!.visibility = View.VISIBLE
                }
            } else if (intent?.getStringExtra("AMBIENT_MODE") == "OFF") {
                // OFF always hides the layout and cancels the loop, whatever the stopwatch state.
                mStopwatchAOD!!.visibility = View.GONE
                mHandler!!.removeCallbacks(mUpdateDurationTaskAOD)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.i(TAG, "onCreateView")
        mRootView = inflater.inflate(R.layout.stopwatch_digital, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.i(TAG, "onViewCreated")
        // MODE_MULTI_PROCESS asks the platform to reread the file, so values written by another
        // process are seen here.
        val sharedPreferences =
            activity?.getSharedPreferences(StopwatchConstants().PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)
        // The flag defaults to true, so a page that has never left selection mode still opens in
        // it. enterFullMode writes false.
        val isFirstTimeLaunch = sharedPreferences!!.getBoolean(
            StopwatchConstants().FIRST_TIME_LAUNCH,
            true
        )
        // Views must be bound before the mode checks below, since resetScale and later callers
        // touch mRootView and the buttons.
        initViews(mRootView)

        // A page reached by scrolling, or a first launch, opens in selection mode. The scroll flag
        // is cleared at once so the next view creation starts fresh. Otherwise the root scale is
        // reset to full size.
        if (isPageScrolled || isFirstTimeLaunch) {
            isInSelectionMode = true
            isPageScrolled = false
        } else {
            resetScale()
        }
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            mAmbientModeBroadcastReceiver, IntentFilter(
                "com.samsung.android.watch.stopwatch.AMBIENT_MODE"
            )
        )
        mRootView?.contentDescription = resources.getString(R.string.stopwatch_style_digital)
        // The handler is made last, after the receiver is registered. The receiver and the AOD
        // task both post through it.
        mHandler = Handler()
    }

    /**
     * Leaves selection mode. It updates the pager side view, listener and start button background,
     * saves the mode, then grows the root from 0.56 to 1 over 400 ms.
     */
    override fun enterFullMode() {
        setViewPagerSideView(false)
        isInSelectionMode = false
        mStartButton!!.background =
            resources.getDrawable(R.drawable.stopwatch_btn_bg_basic, null)

        mStopwatchManagerListener?.onSelectionModeChanged(false, 0)

        val sharedPreferences =
            activity?.getSharedPreferences(StopwatchConstants().PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)
        val editor = sharedPreferences?.edit()
        // Writing false here is what stops onViewCreated from forcing selection mode on later
        // launches. apply() writes in the background.
        editor?.putBoolean(
            StopwatchConstants().FIRST_TIME_LAUNCH,
            false
        )
        editor?.putBoolean(StopwatchConstants().PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, false)
        editor?.apply()
        // Both views run the same accessibility action after the mode change, so a screen reader
        // moves on from them.
        mStartButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
        mRootView?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
        startScaleAnimation(400, true)
    }

    /**
     * Mirror of enterFullMode. It saves selection mode as true, shrinks the root from 1 to 0.56
     * over 400 ms, and announces the style name with its page position.
     */
    override fun enterSelectionMode() {
        setViewPagerSideView(true)
        mStartButton!!.background =
            resources.getDrawable(R.drawable.stopwatch_start_button_background_pager_mode, null)
        mStopwatchManagerListener?.onSelectionModeChanged(true, 0)

        val sharedPreferences =
            activity?.getSharedPreferences(StopwatchConstants().PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(StopwatchConstants().PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, true)
        editor?.apply()
        startScaleAnimation(400, false)

        val styleName = resources.getString(R.string.stopwatch_style_digital)
        // Formats the page_number string with 1 and 2, and reads it out after the style name.
        val pageNumber = resources.getString(R.string.page_number, 1, 2)
        mRootView!!.announceForAccessibility(
            "$styleName $pageNumber"
        )
        mStartButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
        mRootView?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
    }

    /**
     * toFullMode false shrinks the root from 1 to 0.56 and marks selection mode. true grows it from
     * 0.56 back to 1 and clears the mode. The flag is set as soon as the animation starts, not
     * when it ends. Nothing happens if the root view is null.
     */
    fun startScaleAnimation(duration: Long, toFullMode: Boolean) {
        if (!toFullMode) {
            if (mRootView != null) {
                val scaleX = ObjectAnimator.ofFloat(
                    mRootView!!, "scaleX", 1f, 0.56f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    mRootView!!, "scaleY", 1f, 0.56f
                )
                scaleX.duration = duration
                scaleY.duration = duration
                val animatorSet = AnimatorSet()
                // scaleX and scaleY run together with the same duration, so the page keeps its
                // aspect ratio the whole way.
                animatorSet.playTogether(scaleX, scaleY)
                animatorSet.start()
                isInSelectionMode = true
            }
        } else {
            if (mRootView != null) {
                val scaleX = ObjectAnimator.ofFloat(
                    mRootView!!, "scaleX", 0.56f, 1f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    mRootView!!, "scaleY", 0.56f, 1f
                )
                scaleX.duration = duration
                scaleY.duration = duration

                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY)
                animatorSet.start()
                isInSelectionMode = false
            }
        }
    }

    /**
     * Binds this style's views on top of the base bindings from initView, then attaches all button
     * listeners. It must run after mRootView is inflated, because the view is unwrapped with !!.
     */
    fun initViews(view: View?) {
        super.initView(view!!)
        mCurrentTimeLayout = view.findViewById(R.id.stopwatch_current_time)
        mCurrentTimeText = view.findViewById(R.id.stopwatch_current_time_text)
        mStopwatchAOD = view.findViewById(R.id.stopwatch_aod_layout)
        mDurationHoursMinutesSecondsViewAOD = view.findViewById(R.id.stopwatch_duration_HMMSS_AOD)
        mDurationHundredthsViewAOD = view.findViewById(R.id.stopwatch_duration_hundredths_AOD)
        // In selection mode a tap on start only returns to full mode. In full mode it starts the
        // stopwatch only if this page is the one selected in StopwatchData. If another page is
        // selected, it falls back to enterFullMode.
        mStartButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In selection mode a tap only brings the page back to full mode
                if (isInSelectionMode) {
                    enterFullMode()
                } else {
                    if (StopwatchData.selectedFragment == getSelectedFragment()) {
                        mIsListVisible = false
                        SALogging.insertSaLog(
                            "002",
                            "event0002"
                        )
                        // The button animation starts before the stopwatch, so the stop and lap
                        // buttons are already sliding apart when the run state changes.
                        startDigitalStopwatchVI()
                        startStopwatch()
                        mStopButton?.sendAccessibilityEvent(
                            AccessibilityEvent.TYPE_VIEW_FOCUSED
                        )
                        HepticFeedback.playVib(context!!)
                    } else {
                        enterFullMode()
                    }
                }
            }
        })
        mStopButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SALogging.insertSaLog(
                    "003",
                    "event0003"
                )
                // The visibility swap comes before stopping, so the resume/reset pair is on screen
                // when the stop state is applied.
                mStopLapBtnDigitalView!!.visibility = View.GONE
                mResumeResetBtnDigitalView!!.visibility = View.VISIBLE
                stopDigitalStopwatch()
                HepticFeedback.playVib(context!!)
                // The accessibility action goes to the resume button after it is made visible.
                // That button now takes the stop button's place.
                mResumeButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            }
        })
        mResetButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SALogging.insertSaLog(
                    "003",
                    "event0006"
                )
                // After a reset, lapCount is 0, so updateCollapsingBar animates the bar back to
                // full height and restores the toolbar.
                resetStopwatch()
                HepticFeedback.playVib(context!!)
                updateCollapsingBar()
            }
        })
        mResumeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SALogging.insertSaLog(
                    "003",
                    "event0005"
                )
                // Resume shows the stop/lap pair again and restarts. The stop button then takes
                // the accessibility action.
                mStopLapBtnDigitalView!!.visibility = View.VISIBLE
                mResumeResetBtnDigitalView!!.visibility = View.GONE
                startStopwatch()
                HepticFeedback.playVib(context!!)
                mStopButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            }
        })
        mLapButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SALogging.insertSaLog(
                    "003",
                    "event0004"
                )
                // Marks the lap as coming from the button and not a swipe before recording it.
                // Then the bar is resized, because the first lap shrinks it to its minimum height.
                StopwatchData.isSwipeUp = false
                setLapBtnClicked(true)
                lapStopwatch()
                updateCollapsingBar()
                mStopwatchListViewModel?.addLapList()
                HepticFeedback.playVib(context!!)
                mResetButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            }
        })
        updateCollapsingBar()
    }

    /**
     * Runs on mHandler every 40 ms, about 25 times a second, and reschedules itself after each
     * pass. When the always-on views are missing, it only feeds the elapsed time into
     * StopwatchData instead of drawing.
     */
    val mUpdateDurationTaskAOD = object : Runnable {
        override fun run() {
            val elapsedMillis = StopwatchData.elapsedMillis
            if (mDurationHoursMinutesSecondsViewAOD != null && mDurationHundredthsViewAOD != null) {
                updateDurationTextAOD(elapsedMillis)
            } else {
                StopwatchData.setInputTime(elapsedMillis)
            }
            mHandler?.postDelayed(this, 40)
        }
    }

    /**
     * Brings the whole page in line with the saved state. That covers mirroring for RTL, which
     * button group shows, the button offsets, selection-mode scale and background, the lap marker,
     * the lap list, max-time visuals and the dim wake lock.
     */
    override fun onResume() {
        super.onResume()
        // Handle RTL language
        val config = resources.configuration
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Turning the root 180 degrees on Y mirrors the whole layout for right-to-left
            // languages.
            mRootView?.rotationY = 180f
        }
        val isExpanded = StopwatchData.expandLapStatusDigital
        Logger.i(TAG, "onResume  $isExpanded")
        setCurrentTimeVisibility()
        updateDurationText(0)
        // A running stopwatch shows stop/lap already spread apart, with no animation. The offsets
        // swap signs under RTL, so stop stays on the leading side. A stopped one shows
        // resume/reset, and a reset one shows neither group.
        if (StopwatchManager.isInStartState()) {
            val config = context?.resources?.configuration
            val leftRightOffsetForAnim = resources.getDimensionPixelSize(
                R.dimen.stopwatch_btns_vi_translation_x
            )
                .toFloat()
            mStopLapBtnDigitalView!!.visibility = View.VISIBLE
            mResumeResetBtnDigitalView!!.visibility = View.GONE
            if (config != null && config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                mStopButton!!.translationX = leftRightOffsetForAnim
                mLapButton!!.translationX = -leftRightOffsetForAnim
            } else {
                mStopButton!!.translationX = -leftRightOffsetForAnim
                mLapButton!!.translationX = leftRightOffsetForAnim
            }
        } else if (StopwatchManager.isInStopState()) {
            mStopLapBtnDigitalView!!.visibility = View.GONE
            mResumeResetBtnDigitalView!!.visibility = View.VISIBLE
        } else {
            mStopLapBtnDigitalView!!.visibility = View.GONE
            mResumeResetBtnDigitalView!!.visibility = View.GONE
        }
        if (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.ANALOG.ordinal) {
            mRootView?.scaleX = 0.56f
            mRootView?.scaleY = 0.56f
        }
        // The saved selection mode overrides the scale set above. In selection mode the root is
        // shrunk and the start button gets the pager background. Otherwise it gets the basic one.
        isInSelectionMode = Utils.isInSelectionMode(activity!!)
        if (isInSelectionMode) {
            setViewPagerSideView(true)
            mRootView?.scaleX = 0.56f
            mRootView?.scaleY = 0.56f
            mStartButton!!.background =
                resources.getDrawable(
                    R.drawable.stopwatch_start_button_background_pager_mode,
                    null
                )
        } else {
            setViewPagerSideView(false)
            mStartButton!!.background =
                resources.getDrawable(R.drawable.stopwatch_btn_bg_basic, null)
        }
        mStopwatchManagerListener?.onLapMarkerMovementChanged(
            isExpanded,
            StopwatchManager.isInStopState(),
            false,
            1,
            0,
            false,
            false
        )
        // When StopwatchData.selectedFragment is 1, everything below is skipped. That includes lap
        // list inflation, updateUiState, the max-time check and taking the dim wake lock.
        if (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.ANALOG.ordinal)
            return
        // The list layout is inflated only when laps exist and the list is collapsed. Rows are
        // added right after, so the restored list matches lapCount.
        if (StopwatchData.lapCount > 0 && !isExpanded) {
            Logger.i(TAG, "onResume inflate list layout")
            if (null != mStopwatchListViewModel) {
                mStopwatchListViewModel?.inflateListLayout(mRootView!!)
                mStopwatchListViewModel?.addLapList()
            }
            mStopwatchListViewModel?.updateListVisibility()
            updateRecordingUI()
        }
        updateUiState()
        if (StopwatchData.isMaxTimeReached) {
            maxTimeReachedGUIChanges()
        }
        // The dim wake lock is held only while running. resetStopwatch and onDestroy release it.
        if (StopwatchManager.isInStartState())
            PowerController.acquireDim(context, TAG)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.i(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // Only the first, primary locale of the new configuration is applied to the buttons.
        val newLocale = newConfig.locales[0]
        setLocaleAsPerSystem(newLocale)
    }

    /**
     * Sets the text locale on each button, then sets its label again from resources, so the text
     * shows the new language and not just new glyph rules.
     */
    fun setLocaleAsPerSystem(newLocale: Locale) {
        mLapButton?.setTextLocale(newLocale)
        mStopButton?.setTextLocale(newLocale)
        mResumeButton?.setTextLocale(newLocale)
        mResetButton?.setTextLocale(newLocale)
        mStartButton?.setTextLocale(newLocale)
        mLapButton?.setText(R.string.lap)
        mStopButton?.setText(R.string.stop)
        mResumeButton?.setText(R.string.resume)
        mResetButton?.setText(R.string.reset)
        mStartButton?.setText(R.string.start)
    }

    /**
     * Starts timing through StopwatchManager, then refreshes the UI and the complication, and
     * takes the dim wake lock. The lock is released by resetStopwatch and onDestroy.
     */
    fun startStopwatch() {
        Logger.i(TAG, "startStopwatch")
        StopwatchManager.start(context!!)
        if (!mIsListVisible) {
            StopwatchData.expandLapStatus = true
        }
        updateUiState()
        context?.let { StopwatchComplicationUtils.requestProviderUpdate(it) }
        PowerController.acquireDim(context, TAG)
    }

    /**
     * Returns every piece of state to zero. It clears the max-time flag, restores start and resume
     * to opaque and enabled, and hides both button groups. It resets through StopwatchManager,
     * zeroes lapCount, empties the list and collapses it, moves the lap marker, and drops the wake
     * lock.
     */
    override fun resetStopwatch() {
        Logger.i(TAG, "resetStopwatch")
        StopwatchData.isMaxTimeReached = false
        mStartButton?.let { it.alpha = 1f }
        mResumeButton?.let { it.alpha = 1f }
        mResumeButton?.let { it.isEnabled = true }
        if (null != mResumeResetBtnDigitalView) {
            mResumeResetBtnDigitalView?.visibility = View.GONE
        }
        if (null != mStopLapBtnDigitalView) {
            mStopLapBtnDigitalView?.visibility = View.GONE
        }
        // With no context, the manager reset is skipped, but the local UI and StopwatchData fields
        // below are still cleared.
        if (context != null) {
            StopwatchManager.reset(context!!)
        }
        updateResetButtonBackground(true)
        updateUiState()
        context?.let { StopwatchComplicationUtils.requestProviderUpdate(it) }
        StopwatchData.lapCount = 0
        StopwatchData.isSwipeUp = false
        mStopwatchListViewModel?.resetListView()
        mStopwatchListViewModel?.updateListVisibility()
        StopwatchData.expandLapStatusDigital = false
        mStopwatchManagerListener?.onLapMarkerMovementChanged(false, true, true, 1, 0, false, false)
        PowerController.releaseDim()
    }

    fun lapStopwatch() {
        // The cap check uses >=. With a maximum of N, the tap made when N laps already exist shows
        // a toast and records nothing.
        if (StopwatchData.lapCount >= StopwatchData.mStopWatchConstants.MAX_LAP_COUNT) {
            showToastForMaxLaps()
            return
        }
        Logger.i(TAG, "lapStopwatch")
        addLap()
        updateRecordingUI()
    }

    override fun onPause() {
        Logger.i(TAG, "OnPause fragment")
        // Only the main duration task is cancelled here. The flag tells the base class that the
        // task is no longer posted.
        mHandler!!.removeCallbacks(mUpdateDurationTask)

        setUpdateDurationTaskHandlerRunning(false)
        super.onPause()
    }

    override fun onDestroy() {
        // Tears down in order. It cancels the duration and always-on tasks, releases the list view
        // model, unregisters the receiver added in onViewCreated, drops view references, and
        // releases the wake lock.
        mHandler!!.removeCallbacks(mUpdateDurationTask)
        mHandler!!.removeCallbacks(mUpdateDurationTaskAOD)
        mStopwatchListViewModel?.releaseInstance()
        mStopwatchListViewModel = null
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(mAmbientModeBroadcastReceiver)
        releaseFragment()
        PowerController.releaseDim()
        super.onDestroy()
    }

    /**
     * When the lap list is expanded, nothing is done. Only the collapsed state refreshes the UI.
     */
    fun updateRecordingUI() {
        val isExpanded = StopwatchData.expandLapStatusDigital
        Logger.i(TAG, "updateRecordingUI = $isExpanded")

        if (isExpanded) {
            return
        } else {
            updateUiState()
        }
    }

    fun stopDigitalStopwatch() {
        super.stopStopwatch()
    }

    /**
     * Records a lap through the manager, then adds a list row. lapCount == 1 means the first lap
     * was just added. In that case the list layout is inflated before its first row, and the
     * recording UI is refreshed once.
     */
    fun addLap() {
        Logger.i(TAG, "addLap")
        if (context != null) {
            StopwatchManager.addLap(context!!)
        }
        Logger.i(TAG, "Lap count addLap = " + StopwatchData.lapCount)
        if (mStopwatchListViewModel != null) {
            if (StopwatchData.lapCount == 1) {
                mStopwatchListViewModel?.inflateListLayout(mRootView!!)
            }
            mStopwatchListViewModel?.addLapList()
        }
        if (StopwatchData.lapCount == 1) {
            updateRecordingUI()
        }
    }

    override fun getExpandLapStatus(): Boolean {
        return StopwatchData.expandLapStatusDigital
    }

    /**
     * Matches the index stored in StopwatchData.selectedFragment, which the start tap compares to
     * decide whether this page is active.
     */
    override fun getSelectedFragment(): Int {
        return StopwatchConstants.FRAGMENTS.DIGITAL.ordinal
    }

    /**
     * Restores the root to full size when in selection mode or when not reached by scrolling. The
     * only call, from onViewCreated's else branch, always passes because isPageScrolled is false
     * there.
     */
    fun resetScale() {
        if (isInSelectionMode || !isPageScrolled) {
            mRootView?.scaleX = 1.0f
            mRootView?.scaleY = 1.0f
        }
    }

    /**
     * Slides the paired buttons toward each other as the app bar collapses. The pull-in is
     * (collapse translation + half the resume width, integer-divided) times verticalOffset/range.
     * Example: 20 + 61/2 = 50, with offset -40 over range 80 giving 50 × -0.5 = -25. That value is
     * added to the leading button's negative offset and taken from the trailing button's.
     */
    override fun translateButtons(
        leftRightOffsetForAnim: Float,
        verticalOffset: Float,
        appBarLayoutRange: Int
    ) {
        val translationOffset =
            (resources.getDimensionPixelSize(R.dimen.stopwatch_collapse_vi_translation_x) + resources.getDimensionPixelSize(
                R.dimen.stopwatch_resume_button_width
            ) / 2) * (verticalOffset / appBarLayoutRange)
        Logger.i(
            TAG,
            "transOffset= $translationOffset verticaloffset= $verticalOffset"
        )
        // Under RTL the signs swap, so lap and reset take the side that stop and resume hold in
        // left-to-right.
        if (context!!.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            mLapButton!!.translationX = -leftRightOffsetForAnim + translationOffset
            mStopButton!!.translationX = leftRightOffsetForAnim - translationOffset
            mResetButton!!.translationX = -leftRightOffsetForAnim + translationOffset
            mResumeButton!!.translationX = leftRightOffsetForAnim - translationOffset
        } else {
            mStopButton!!.translationX = -leftRightOffsetForAnim + translationOffset
            mLapButton!!.translationX = leftRightOffsetForAnim - translationOffset
            mResumeButton!!.translationX = -leftRightOffsetForAnim + translationOffset
            mResetButton!!.translationX = leftRightOffsetForAnim - translationOffset
        }
    }

    /**
     * true shows the reset label on one line with no icon. false allows more lines and lays the
     * refresh icon over the button as a foreground.
     */
    override fun updateResetButtonBackground(enableSingleLineMode: Boolean) {
        if (enableSingleLineMode) {
            mResetButton!!.isSingleLine = true
            mResetButton!!.foreground = null
        } else {
            mResetButton!!.isSingleLine = false
            mResetButton!!.foreground = resources.getDrawable(R.drawable.ic_refresh)
        }
    }

    /**
     * Moves the button size between the resume size and the round size in step with the app bar
     * offset. Example: resume width 120, round width 80, delta 40, offset -40 over range 80 gives
     * 120 + 40 × -0.5 = 100.
     */
    override fun updateButtonsWidth(appBarLayoutOffset: Float, totalRange: Int) {
        val params = mResumeButton!!.layoutParams as LinearLayout.LayoutParams
        val stopParams = mStopButton!!.layoutParams as LinearLayout.LayoutParams
        val maxWidthDelta =
            resources.getDimensionPixelSize(R.dimen.stopwatch_resume_button_width) - resources.getDimensionPixelSize(
                R.dimen.stopwatch_round_button_width
            )
        val width =
            resources.getDimensionPixelSize(R.dimen.stopwatch_resume_button_width) + maxWidthDelta * appBarLayoutOffset / totalRange
        // Only the width is compared. If it is unchanged, the height is not recalculated either.
        if (width.toInt() == params.width) return  //no need to update

        val maxHeightDelta =
            resources.getDimensionPixelSize(R.dimen.stopwatch_resume_button_height) - resources.getDimensionPixelSize(
                R.dimen.stopwatch_round_button_height
            )
        val height =
            resources.getDimensionPixelSize(R.dimen.stopwatch_resume_button_height) + maxHeightDelta * appBarLayoutOffset / totalRange

        params.width = width.toInt()
        stopParams.width = width.toInt()
        params.height = height.toInt()
        stopParams.height = height.toInt()
        // The reset button is given the resume button's params object, and lap shares stop's
        // object. So each pair ends up with the same width and height instance.
        mResetButton!!.layoutParams = params
        mStopButton!!.layoutParams = stopParams
        mLapButton!!.layoutParams = stopParams
    }

    /**
     * Animates the bar height over 500 ms from its current value. It goes to the minimum height
     * once any lap exists, or back to the full height with none. It then updates the time text
     * size and the toolbar height.
     */
    override fun updateCollapsingBar() {
        val timeViewParams = mcollapsingBar!!.layoutParams as LinearLayout.LayoutParams
        val va = ValueAnimator.ofInt(
            timeViewParams.height,
            if (StopwatchData.lapCount > 0)
                resources.getDimensionPixelSize(R.dimen.stopwatch_collapsingbar_min_height)
            else
                resources.getDimensionPixelSize(R.dimen.stopwatch_collapsingbar_height)
        )
        va.addUpdateListener { animation ->
            val height = animation.animatedValue as Int
            timeViewParams.height = height
            mcollapsingBar?.layoutParams = timeViewParams
        }
        va.duration = 500
        va.setTarget(mcollapsingBar)
        va.start()
        updateTimeTextSize()
        updateCollapsingbehaviour()
    }

    /**
     * With laps, the toolbar takes its own height. With none, the buttons are reset first and the
     * toolbar matches the full collapsing bar height.
     */
    fun updateCollapsingbehaviour() {
        val params = mToolBar?.layoutParams as CollapsingToolbarLayout.LayoutParams
        if (StopwatchData.lapCount > 0) {
            params.height = resources.getDimensionPixelSize(R.dimen.stopwatch_toolbarbar_height)
        } else {
            resetButtonsState()
            params.height = resources.getDimensionPixelSize(R.dimen.stopwatch_collapsingbar_height)
        }
        mToolBar!!.layoutParams = params
        mToolBar!!.requestLayout()
    }

    override fun scrollTimeText(
        leftRightOffsetForAnim: Float,
        verticalOffset: Float,
        appBarLayoutRange: Int
    ) {
    }

    /**
     * Shrinks the time text by up to 30 percent as the offset nears the range. Example: offset 40
     * over range 80 gives 1 - 0.3 × 0.5 = 0.85.
     */
    override fun scaleTimeText(verticalOffset: Float, appBarLayoutRange: Int) {
        val scale: Float =
            (1 - 0.3 * (Math.abs(verticalOffset) / appBarLayoutRange)).toFloat()
        mDurationHoursMinutesSecondsView!!.scaleX = scale
        mDurationHoursMinutesSecondsView!!.scaleY = scale
    }

    /**
     * Returns early until initViews has bound both views. After that it fills in the current time
     * and always shows it.
     */
    override fun setCurrentTimeVisibility() {
        if (mCurrentTimeLayout == null || mCurrentTimeText == null) {
            Logger.i(TAG, "Time layout is null")
            return
        }
        val time = StopwatchManager.getCurrentTime(context!!)
        mCurrentTimeText?.text = time
        mCurrentTimeLayout?.visibility = View.VISIBLE
    }

    /**
     * State 1 shows the list divider, and every other state hides it. With no list view model,
     * nothing happens.
     */
    override fun onChangeAppbarState(appbarState: Int) {
        if (mStopwatchListViewModel == null) return
        when (appbarState) {
            1 -> {
                mStopwatchListViewModel?.setDividerVisibility(View.VISIBLE)
            }

            else -> {
                mStopwatchListViewModel?.setDividerVisibility(View.GONE)
            }
        }
    }

    /**
     * Drops view references so the destroyed view tree is not held. Any later !! access to these
     * fields would throw.
     */
    fun releaseFragment() {
        mDurationHoursMinutesSecondsView = null
        mStartButton = null
        mResumeButton = null
        mLapButton = null
        mResetButton = null
        mStopButton = null
        setMTimeButtonLayout(null)
        mCurrentTimeLayout = null
        mCurrentTimeText = null
        setMLapCountView(null)
    }

    /**
     * Start animation. The start button fades out over 200 ms while lap and stop slide apart over
     * 400 ms at a constant speed. Their labels are blanked at the start. After 200 ms the
     * transition backgrounds cross-fade over 200 ms and the labels come back.
     */
    fun startDigitalStopwatchVI() {

        val leftRightOffsetForAnim =
            resources.getDimensionPixelSize(R.dimen.stopwatch_btns_vi_translation_x).toFloat()
        mStopLapBtnDigitalView!!.visibility = View.VISIBLE
        val transitionDrawableStop: TransitionDrawable =
            ContextCompat.getDrawable(
                context!!,
                R.drawable.transition_stop_button
            ) as TransitionDrawable
        mStopButton!!.background = transitionDrawableStop
        val transitionDrawableLap: TransitionDrawable =
            ContextCompat.getDrawable(
                context!!,
                R.drawable.transition_lap_button
            ) as TransitionDrawable
        mLapButton!!.background = transitionDrawableLap
        val set = AnimatorSet()

        val animStartAlpha =
            ObjectAnimator.ofFloat(mStartButton, View.ALPHA, 1f, 0f)
        animStartAlpha.duration = 200

        val animLapTranslation: ObjectAnimator
        val animStopTranslation: ObjectAnimator

        // Under RTL the slide directions flip, so stop always ends on the leading side.
        if (context!!.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            animLapTranslation = ObjectAnimator.ofFloat(
                mLapButton,
                View.TRANSLATION_X,
                0f,
                -leftRightOffsetForAnim
            )
            animStopTranslation = ObjectAnimator.ofFloat(
                mStopButton,
                View.TRANSLATION_X,
                0f,
                leftRightOffsetForAnim
            )
        } else {
            animLapTranslation = ObjectAnimator.ofFloat(
                mLapButton,
                View.TRANSLATION_X,
                0f,
                leftRightOffsetForAnim
            )
            animStopTranslation = ObjectAnimator.ofFloat(
                mStopButton,
                View.TRANSLATION_X,
                0f,
                -leftRightOffsetForAnim
            )
        }
        animLapTranslation.duration = 400
        animLapTranslation.interpolator = LinearInterpolator()
        animStopTranslation.duration = 400
        animStopTranslation.interpolator = LinearInterpolator()
        set.playTogether(animStartAlpha, animLapTranslation, animStopTranslation)
        mStopButton!!.text = resources.getString(R.string.empty)
        mLapButton!!.text = resources.getString(R.string.empty)
        Handler().postDelayed({
            transitionDrawableStop.startTransition(200)
            transitionDrawableLap.startTransition(200)
            mStopButton!!.text = resources.getString(R.string.stop)
            mLapButton!!.text = resources.getString(R.string.lap)
        }, 200)
        set.start()

    }

    /**
     * Feeds the elapsed time into StopwatchData first, because the hour, minute, second and text
     * getters are derived from that input. It also stores what was drawn in the base class's
     * last-displayed fields, and updates the lap time as elapsed minus elapsedMillisBefore.
     */
    fun updateDurationTextAOD(elapsedMillis: Long) {
        StopwatchData.setInputTime(elapsedMillis)
        val sHour: Long = StopwatchData.sHour
        val sMinute: Long = StopwatchData.sMinute
        setMLastSecondsDisplayed(StopwatchData.sSecond)
        setMLastMinutesDisplayed(sMinute)
        setMLastHoursDisplayed(sHour)
        val timeString: String = StopwatchData.getTimeString()

        mDurationHoursMinutesSecondsViewAOD?.text = timeString
        mDurationHoursMinutesSecondsViewAOD?.visibility = View.VISIBLE
        mDurationHundredthsViewAOD?.text = StopwatchData.getMillisString()
        mDurationHundredthsViewAOD?.visibility = View.VISIBLE
        StopwatchData.setInputLapTime(StopwatchData.elapsedMillis - StopwatchData.elapsedMillisBefore)
    }


}

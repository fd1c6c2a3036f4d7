/*
 * Drives the analog style page of the stopwatch pager, binding the dial, lap marker, action
 * buttons and an always-on-display readout to the running stopwatch. Timing and lap state live in
 * the shared StopwatchData and StopwatchManager objects, so this fragment mostly reads them, calls
 * into them and repaints views to match. The page has two layouts: a selection mode where the root
 * is scaled to 0.56 inside the pager, and a full mode at scale 1.0, switched by enterSelectionMode
 * and enterFullMode and persisted in shared preferences. Collapsing-toolbar callbacks
 * (translateButtons, updateButtonsWidth, scrollTimeText, scaleTimeText) switch between the
 * expanded dial with lap marker and the lap list. A local ambient-mode broadcast starts or stops a
 * 40 ms runnable that refreshes the AOD time text.
 */
package com.samsung.android.watch.stopwatch.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchLapMarkerView
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import java.util.Locale

class StopwatchAnalogFragment : StopwatchBaseFragment("StopwatchAnalogFragment") {
    private var mDialLayout: ConstraintLayout? = null
    private var mCurrentTimeLayout: ConstraintLayout? = null
    private var mCurrentTimeText: TextView? = null
    /**
     * True while the lap list, rather than the expanded dial, is shown; translateButtons uses it
     * so the list is inflated only once per collapse.
     */
    private var mIsListVisible = false
    private var mStopwatchAnalogContainer: RelativeLayout? = null
    private var mStopwatchCollapsingButtonLayout: ConstraintLayout? = null
    private var mStopwatchLapMarkerView: StopwatchLapMarkerView? = null
    private var mStopwatchAOD: ConstraintLayout? = null
    private var mDurationHoursMinutesSecondsViewAOD: TextView? = null
    private var mDurationHundredthsViewAOD: TextView? = null
    /**
     * Set from outside through setPageScrolled before the view is created; when true,
     * onViewCreated keeps the page in selection mode and then clears the flag.
     */
    private var isPageScrolled = false

    override fun getSelectedFragment() = StopwatchConstants.FRAGMENTS.ANALOG.ordinal

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.i(TAG, "onCreateView")
        // mRootView is the field the rest of the fragment scales, rotates and re-backgrounds, so
        // it must be assigned here before onViewCreated runs.
        mRootView = inflater.inflate(R.layout.stopwatch_analog, container, false)
        return mRootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.i(TAG, "onViewCreated")
        // The !! makes view creation throw if the fragment is no longer attached to an activity.
        val prefs = activity?.getSharedPreferences(
            StopwatchConstants().PREFERENCES_NAME_STOPWATCH,
            Context.MODE_MULTI_PROCESS
        )!!
        // The flag defaults to true, so a fresh install opens in selection mode until
        // enterFullMode stores false.
        val isFirstLaunch = prefs.getBoolean(StopwatchConstants().FIRST_TIME_LAUNCH, true);
        // initViews must run before resetScale or setInSelectionMode, since both touch mRootView
        // and the buttons it binds.
        initViews(mRootView!!)
        // Only a non-first launch that did not arrive by a page scroll gets full scale; every
        // other case starts in selection mode.
        if (!isPageScrolled && !isFirstLaunch) {
            resetScale()
        } else {
            isInSelectionMode = true
            isPageScrolled = false
        }
        // The handler is created before the receiver is registered because the ambient receiver
        // posts to it.
        mHandler = Handler()

        val ambientModeFilter = IntentFilter("com.samsung.android.watch.stopwatch.AMBIENT_MODE")
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(mAmbientModeBroadcastReceiver, ambientModeFilter)
        mRootView?.contentDescription = resources.getString(R.string.stopwatch_style_analog)
    }

    /**
     * Maps the stopwatch state to the two button rows: running shows stop/lap, stopped shows
     * resume/reset, and any other state, such as reset, hides both so the start button stands
     * alone.
     */
    fun updateButtonVisibility() {
        if (StopwatchManager.isInStartState()) {
            mStopLapBtnAnalogView!!.visibility = View.VISIBLE
            mResumeResetBtnAnalogView!!.visibility = View.GONE
        } else if (StopwatchManager.isInStopState()) {
            mStopLapBtnAnalogView!!.visibility = View.GONE
            mResumeResetBtnAnalogView!!.visibility = View.VISIBLE
        } else {
            mStopLapBtnAnalogView!!.visibility = View.GONE
            mResumeResetBtnAnalogView!!.visibility = View.GONE
        }
    }

    fun setPageScrolled(isPageScrolled: Boolean) {
        this.isPageScrolled = isPageScrolled
    }

    /**
     * Leaves the pager: restores the plain start button background, tells the listener with page
     * index 1, scales the root back up and persists that the app is no longer in selection mode.
     */
    override fun enterFullMode() {
        setViewPagerSideView(false)
        isInSelectionMode = false
        mStartButton!!.background = resources.getDrawable(R.drawable.stopwatch_btn_bg_basic, null)
        if (mStopwatchManagerListener != null) {
            mStopwatchManagerListener?.onSelectionModeChanged(false, 1)
        }
        mRootView?.startScaleAnimation(400L, true)

        // Clearing accessibility focus from both the start button and the root keeps TalkBack from
        // staying on a view whose role just changed.
        mStartButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        mRootView?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)

        val prefs = activity?.getSharedPreferences(
            StopwatchConstants().PREFERENCES_NAME_STOPWATCH,
            Context.MODE_MULTI_PROCESS
        )
        val prefEditor = prefs?.edit()
        // Writing false here is what makes later onViewCreated calls take the resetScale branch;
        // apply stores it asynchronously.
        prefEditor?.putBoolean(StopwatchConstants().FIRST_TIME_LAUNCH, false)
        prefEditor?.putBoolean(StopwatchConstants().PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, false)
        prefEditor?.apply()
    }

    /**
     * Mirror of enterFullMode: shrinks the page into the pager, swaps the start button to its
     * pager background and stores the selection-mode flag as true.
     */
    override fun enterSelectionMode() {
        setViewPagerSideView(true)
        mStartButton!!.background =
            resources.getDrawable(R.drawable.stopwatch_start_button_background_pager_mode, null)
        if (mStopwatchManagerListener != null) {
            mStopwatchManagerListener?.onSelectionModeChanged(true, 1)
        }

        val prefs = activity?.getSharedPreferences(
            StopwatchConstants().PREFERENCES_NAME_STOPWATCH,
            Context.MODE_MULTI_PROCESS)
        val prefEditor = prefs?.edit()
        prefEditor?.putBoolean(StopwatchConstants().PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, true)
        prefEditor?.apply()

        mRootView?.startScaleAnimation(400L, false)
        val watchStyleInfo = resources.getString(R.string.stopwatch_style_analog)
        // The page_number string is formatted with 2 and 2, and the result is announced together
        // with the analog style name.
        val pageNum = resources.getString(R.string.page_number, 2, 2)
        mRootView?.announceForAccessibility("$watchStyleInfo $pageNum")

        mStartButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        mRootView?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * Declared as a View extension but always animates mRootView, from 1.0 to 0.56 when
     * toFullMode is false and from 0.56 to 1.0 when true. The selection-mode flag is set as soon as the
     * animation starts, not when it ends, so callers see the new mode during the animation.
     */
    fun View.startScaleAnimation(duration: Long, toFullMode: Boolean) {
        if (!toFullMode) {
            if (mRootView != null) {
                val scaleX = ObjectAnimator.ofFloat(mRootView!!, "scaleX", 1.0f, 0.56f)
                val scaleY = ObjectAnimator.ofFloat(mRootView!!, "scaleY", 1.0f, 0.56f)
                scaleX.duration = duration
                scaleY.duration = duration
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY)
                animatorSet.start()
                isInSelectionMode = true
            }
        } else {
            if (mRootView != null) {
                val scaleX = ObjectAnimator.ofFloat(mRootView!!, "scaleX", 0.56f, 1.0f)
                val scaleY = ObjectAnimator.ofFloat(mRootView!!, "scaleY", 0.56f, 1.0f)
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
     * Snaps the root to full size, without animation, when in selection mode or when the page was
     * not reached by scrolling.
     */
    fun resetScale() {
        if (isInSelectionMode || !isPageScrolled) {
            mRootView?.scaleX = 1.0f
            mRootView?.scaleY = 1.0f
        }
    }

    fun initViews(root: View) {
        // The base class binds the shared buttons (start, stop, lap, reset, resume) and panels;
        // the listeners below use safe calls, so any of them left null by the base simply gets no
        // listener.
        super.initView(root)
        mStopwatchAnalogContainer = root.findViewById(R.id.stopwatch_analog_container)
        mStopwatchCollapsingButtonLayout = root.findViewById(R.id.collapsing_button_layout)
        mDialLayout = root.findViewById(R.id.stopwatch_dial)
        mCurrentTimeLayout = root.findViewById(R.id.stopwatch_current_time)
        mCurrentTimeText = root.findViewById(R.id.stopwatch_current_time_text)
        mStopwatchLapMarkerView = mDialLayout?.findViewById(R.id.stopwatch_lap_marker)
        mStopLapBtnAnalogView = root.findViewById(R.id.stop_lap_layout)
        mResumeResetBtnAnalogView = root.findViewById(R.id.resume_rese_layout)
        mAssistPanel = root.findViewById(R.id.assist_panel_view)

        mStopwatchAOD = root.findViewById(R.id.stopwatch_aod_layout)
        mDurationHoursMinutesSecondsViewAOD = root.findViewById(R.id.stopwatch_duration_HMMSS_AOD)
        mDurationHundredthsViewAOD = root.findViewById(R.id.stopwatch_duration_hundredths_AOD)

        // In selection mode the start button only opens full mode; the stopwatch starts only when
        // tapped in full mode.
        mStartButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isInSelectionMode) {
                    SALogging.insertSaLog("005", "event0002")
                    mIsListVisible = false
                    mStopLapBtnAnalogView!!.visibility = View.VISIBLE
                    mResumeResetBtnAnalogView!!.visibility = View.GONE
                    startStopwatch()
                    // Focus goes to the stop button because the start button is replaced by the
                    // stop/lap row.
                    mStopButton?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    HepticFeedback.playVib(context!!)
                } else {
                    enterFullMode()
                }
            }
        })

        mStopButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("006", "event0003")
                // Stopping swaps the rows and then moves accessibility focus to resume, the button
                // that now sits where stop was.
                stopAnalogStopwatch()
                mStopLapBtnAnalogView!!.visibility = View.GONE
                mResumeResetBtnAnalogView!!.visibility = View.VISIBLE
                HepticFeedback.playVib(context!!)
                mResumeButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        })
        mResetButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("006", "event0006")
                // Restores the dial background before the reset, since the lap-list path in
                // onResume may have set a plain black background.
                mRootView?.background =
                    resources.getDrawable(R.drawable.analog_stopwatch_background, null)
                resetStopwatch()
                // Runs after resetStopwatch, so the toolbar heights and text are rebuilt with
                // lapCount already at 0, and updateCollapsingBar then picks the no-lap height.
                resetStopwatchView()
                HepticFeedback.playVib(context!!)
                updateCollapsingBar()
            }
        })

        mResumeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("006", "event0005")
                mStopLapBtnAnalogView!!.visibility = View.VISIBLE
                mResumeResetBtnAnalogView!!.visibility = View.GONE
                startStopwatch()
                HepticFeedback.playVib(context!!)
                mStopButton?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        })

        mLapButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("006", "event0004")
                // The assist panel is shown on the first lap so the user can reach the lap list.
                mAssistPanel!!.visibility = View.VISIBLE
                // The base flag is set before lapStopwatch so the lap path sees the tap that
                // caused it.
                setLapBtnClicked(true)

                lapStopwatch()
                updateCollapsingBar()
                mStopwatchListViewModel?.addLapList()
                HepticFeedback.playVib(context!!)
            }
        })

        mAssistPanel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only with TalkBack enabled does tapping the assist panel collapse the app bar,
                // which is how the lap list is reached without a swipe.
                if (Utils.isTalkBackEnabled(context)) {
                    mAppBarLayout!!.setExpanded(false)
                    HepticFeedback.playVib(context!!)
                }
            }
        })

        // Sizes the toolbar once for the current lap count so the first frame matches the state.
        updateCollapsingBar()
    }

    override fun onResume() {
        super.onResume()
        // In right-to-left locales the root is mirrored by a 180 degree Y rotation.
        val layoutDirection = resources.configuration.layoutDirection
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            mRootView?.rotationY = 180f
        }
        // When StopwatchData.selectedFragment is 0 the page is shrunk to the pager scale and the
        // lap marker is placed at its resumed location.
        if (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.DIGITAL.ordinal) {
            mRootView?.scaleX = 0.56f
            mRootView?.scaleY = 0.56f
            setTimeViewSize()
            mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
                true, StopwatchManager.isInStopState()
                        || StopwatchManager.isInResetState(), StopwatchManager.isInResetState(),
                0, getResumedLapMarkerLocation(), true, false
            )
        }

        updateButtonVisibility()
        val isExpandLapMode = StopwatchData.expandLapStatus
        Logger.i(TAG, "onResume  $isExpandLapMode")
        setCurrentTimeVisibility()
        // Passing 0 forces an immediate redraw of the duration text before the update task takes
        // over.
        updateDurationText(0L)
        updateLapCountView()
        // The stored selection mode wins over the earlier branches: it decides the final scale and
        // start button background.
        isInSelectionMode = Utils.isInSelectionMode(activity!!)
        if (isInSelectionMode) {
            setViewPagerSideView(true)
            mRootView?.scaleX = 0.56f
            mRootView?.scaleY = 0.56f
            mStartButton!!.background = resources.getDrawable(R.drawable.stopwatch_start_button_background_pager_mode, null)
        } else {
            setViewPagerSideView(false)
            mStartButton!!.background =
                resources.getDrawable(R.drawable.stopwatch_btn_bg_basic, null)
        }
        if (mStopwatchManagerListener != null) {
            mStopwatchManagerListener?.onLapMarkerMovementChanged(
                isExpandLapMode,
                StopwatchManager.isInStopState() || StopwatchManager.isInResetState(),
                StopwatchManager.isInResetState(), 0, 0, false, false
            )
        }

        // In expanded mode the dial stays and the assist panel only appears once there are laps;
        // otherwise, with laps, the page switches to the black list background and marks the
        // swipe-up state.
        if (isExpandLapMode) {
            if (StopwatchData.lapCount > 0) {
                mAssistPanel!!.visibility = View.VISIBLE
                mRootView?.background =
                    resources.getDrawable(R.drawable.analog_stopwatch_background, null)
            }
            mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
                isExpandLapMode, StopwatchManager.isInStopState()
                        || StopwatchManager.isInResetState(),
                StopwatchManager.isInResetState(), 0, getResumedLapMarkerLocation(), true, false
            )
        } else {
            if (StopwatchData.lapCount > 0) {
                StopwatchData.isSwipeUp = true
                mIsListVisible = true
                mRootView?.background = resources.getDrawable(R.color.black, null)
                mAssistPanel!!.visibility = View.GONE
                setListViewVisibility()
            }
            mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
                true, StopwatchManager.isInStopState()
                        || StopwatchManager.isInResetState(), StopwatchManager.isInResetState(),
                0, getResumedLapMarkerLocation(), true, false
            )
        }
        // The list is rebuilt from StopwatchData on resume only in list mode; expanded mode keeps
        // it uninflated.
        if (StopwatchData.lapCount > 0 && !isExpandLapMode) {
            Logger.i(TAG, "onResume inflate list layout")
            if (mStopwatchListViewModel != null) {
                mStopwatchListViewModel?.inflateListLayout(mRootView!!)
                mStopwatchListViewModel?.addLapList()
            }
            mStopwatchListViewModel?.updateListVisibility()
            updateRecordingUI()
        }
        updateUiState()

        val maxTimeReached = StopwatchData.isMaxTimeReached
        // A stopwatch that hit its limit before the pause has its limit UI applied again.
        if (maxTimeReached) {
            maxTimeReachedGUIChanges()
        }
        // The dim wake state is held only while running; resetStopwatch and onDestroy release it.
        if (StopwatchManager.isInStartState()) {
            PowerController.acquireDim(context,TAG)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.i(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // Only the first locale of the new configuration is used.
        val locale: Locale = newConfig.locales[0]
        setLocaleAsPerSystem(locale)
    }

    /**
     * Reapplies the start label so it is re-read for the new locale.
     */
    fun setLocaleAsPerSystem(locale: Locale?) {
        mStartButton?.textLocale = locale
        mStartButton?.setText(R.string.start)
    }

    /**
     * Called as the app bar collapses or expands. Beyond 10 px of vertical offset the page
     * switches to list mode (lap marker and assist panel hidden, list shown once, button margin
     * removed). Otherwise it returns to the expanded dial. In both cases the buttons are then slid
     * horizontally.
     */
    override fun translateButtons(
        horizontalOffset: Float,
        verticaloffset: Float,
        maxTranslationOffset: Int
    ) {
        // The int cast truncates, so offsets between -10.99 and 10.99 count as expanded.
        if (Math.abs(verticaloffset.toInt()) != 0 && Math.abs(verticaloffset.toInt()) > 10) {
            mStopwatchLapMarkerView?.visibility = View.GONE
            mAssistPanel?.visibility = View.GONE

            if (!mIsListVisible) {
                setListViewVisibility()
                StopwatchData.expandLapStatus = false
                mIsListVisible = true
            }
            mStopwatchAnalogContainer?.background =
                resources.getDrawable(R.drawable.digital_stopwatch_background)
            updateButtonContainerPosition(false)
        } else {
            // Any offset within the threshold marks expanded mode again and rebuilds the dial
            // view, so small bounces of the app bar toggle back to the dial.
            StopwatchData.expandLapStatus = true
            mStopwatchLapMarkerView?.visibility = View.VISIBLE
            if (StopwatchData.lapCount > 0 ) {
                mAssistPanel?.visibility = View.VISIBLE
            }
            mIsListVisible = false
            mStopwatchListViewModel?.resetListView()
            updateButtonContainerPosition(true)
            updateExpandedLapView()
            mStopwatchAnalogContainer?.background =
                resources.getDrawable(R.drawable.analog_stopwatch_background)
        }

        // The slide distance grows linearly with the collapse fraction. With a 20 px collapse
        // translation, a 60 px resume width (integer half, 30) and an offset of -50 of 100, it is
        // (20 + 30) * -0.5 = -25 px.
        val translationValue =
            (resources.getDimensionPixelSize(R.dimen.stopwatch_collapse_vi_translation_x) +
                    resources.getDimensionPixelSize(
                        R.dimen.stopwatch_resume_button_width) / 2) *
                    (verticaloffset / maxTranslationOffset)
        Logger.i(TAG,"transOffset= $translationValue verticaloffset= $verticaloffset")

        val layoutDirection = context!!.resources.configuration.layoutDirection
        // Left and right button pairs take opposite signs, and right-to-left swaps which button of
        // each pair gets which sign, so the pairs always move symmetrically toward or away from
        // each other.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            if (mLapButton != null) {
                mLapButton?.translationX = -horizontalOffset + translationValue
            }
            if (mStopButton != null) {
                mStopButton?.translationX = horizontalOffset - translationValue
            }
            if (mResetButton != null) {
                mResetButton?.translationX = -horizontalOffset + translationValue
            }
            if (mResumeButton != null) {
                mResumeButton?.translationX = horizontalOffset - translationValue
            }
        } else {
            if (mStopButton != null) {
                mStopButton?.translationX = -horizontalOffset + translationValue
            }
            if (mLapButton != null) {
                mLapButton?.translationX = horizontalOffset - translationValue
            }
            if (mResumeButton != null) {
                mResumeButton?.translationX = -horizontalOffset + translationValue
            }
            if (mResetButton != null) {
                mResetButton?.translationX = horizontalOffset - translationValue
            }
        }
    }

    /**
     * Sizes the round buttons as height plus (height - round width) times the collapse fraction.
     * With height 60, round width 40 and an offset of -50 of 100, width is 60 + 20 * -0.5 = 50,
     * used for both sides.
     */
    override fun updateButtonsWidth(verticalOffSet: Float, maxOffSet: Int) {
        val resumeButtonLayoutParam: LinearLayout.LayoutParams =
            mResumeButton!!.layoutParams as LinearLayout.LayoutParams
        val stopButtonLayoutParam: LinearLayout.LayoutParams =
            mStopButton!!.layoutParams as LinearLayout.LayoutParams
        val diff =
            resources.getDimensionPixelSize(R.dimen.stopwatch_button_height) - resources.getDimensionPixelSize(
                R.dimen.stopwatch_round_button_width
            )
        val width =
            (resources.getDimensionPixelSize(R.dimen.stopwatch_button_height) +
                    diff * verticalOffSet / maxOffSet).toInt()

        // Returning when the width is unchanged avoids a relayout on every scroll frame.
        if (width == resumeButtonLayoutParam.width) {
            return
        }

        resumeButtonLayoutParam.width = width
        resumeButtonLayoutParam.height = width
        stopButtonLayoutParam.width = width
        stopButtonLayoutParam.height = width

        // The reset button gets the resume button's params object and lap gets stop's, so each
        // pair shares one instance and always stays the same size.
        mResetButton!!.layoutParams = resumeButtonLayoutParam
        mStopButton!!.layoutParams = stopButtonLayoutParam
        mLapButton!!.layoutParams = stopButtonLayoutParam
    }

    override fun updateCollapsingBar() {
        updateCollapsingbehaviour()
    }

    /**
     * With no laps the toolbar gets the taller analog collapsing height and the button states are
     * reset; with laps it gets the shorter toolbar height so the list has room.
     */
    fun updateCollapsingbehaviour() {
        val toolBarLayoutParam: CollapsingToolbarLayout.LayoutParams =
            mToolBar?.layoutParams as CollapsingToolbarLayout.LayoutParams

        if (StopwatchData.lapCount <= 0) {
            resetButtonsState()
            toolBarLayoutParam.height =
                resources.getDimensionPixelSize(R.dimen.stopwatch_collapsingbar_height_analog)
        } else {
            toolBarLayoutParam.height = resources.getDimensionPixelSize(R.dimen.stopwatch_toolbarbar_height_analog)
        }

        mToolBar!!.layoutParams = toolBarLayoutParam
        // requestLayout makes the new height take effect right away instead of on the next layout
        // pass.
        mToolBar!!.requestLayout()
    }

    /**
     * true restores the analog bottom margin under the button row for the expanded dial; false
     * removes it for the collapsed list.
     */
    fun updateButtonContainerPosition(resetPosition: Boolean) {
        if (resetPosition) {
            val buttonLayoutParam: CollapsingToolbarLayout.LayoutParams =
                mStopwatchCollapsingButtonLayout!!.layoutParams as CollapsingToolbarLayout.LayoutParams
            buttonLayoutParam.bottomMargin = resources.getDimensionPixelSize(
                R.dimen.stopwatch_collapsing_button_layout_margin_analog)
            mStopwatchCollapsingButtonLayout!!.layoutParams = buttonLayoutParam
        } else {
            val buttonLayoutParam: CollapsingToolbarLayout.LayoutParams =
                mStopwatchCollapsingButtonLayout!!.layoutParams as CollapsingToolbarLayout.LayoutParams
            buttonLayoutParam.bottomMargin = 0
            mStopwatchCollapsingButtonLayout!!.layoutParams = buttonLayoutParam
        }
    }

    override fun updateResetButtonBackground(enableSingleLineMode: Boolean) {

    }

    /**
     * Moves the time text with the collapse: topMargin = D + (offset / max) * D, where D is the
     * analog top margin, so an offset of 0 gives D and an offset of -max gives 0.
     */
    override fun scrollTimeText(
        horizontalOffset: Float,
        verticalOffSet: Float,
        maxTranslationOffset: Int) {
        val timeLayoutParams: LinearLayout.LayoutParams =
            mDurationHoursMinutesSecondsView!!.layoutParams as LinearLayout.LayoutParams
        val dimensionFactor = resources.getDimensionPixelSize(R.dimen.stopwatch_time_view_text_top_analog_margin).toFloat()
        val multiplicationFactor = verticalOffSet / maxTranslationOffset
        timeLayoutParams.topMargin = (dimensionFactor + (multiplicationFactor * dimensionFactor)).toInt()
        mDurationHoursMinutesSecondsView!!.layoutParams = timeLayoutParams
    }

    override fun scaleTimeText(
        verticalOffSet: Float,
        maxTranslationOffset: Int
    ) {
        // The time text shrinks by at most 35 percent: with an offset of 50 of 100, scale is 1 -
        // 0.5 * 0.35 = 0.825; the absolute value makes the sign of the offset irrelevant.
        val maxScale = 0.35
        val multFactor = Math.abs(verticalOffSet) / maxTranslationOffset
        val scaleValue = (1.0f - (multFactor * maxScale)).toFloat()
        mDurationHoursMinutesSecondsView!!.scaleX = scaleValue
        mDurationHoursMinutesSecondsView!!.scaleY = scaleValue
    }

    fun startStopwatch() {
        Logger.i(TAG, "startStopwatch")
        // StopwatchManager.start runs before the UI update so updateUiState reads the new running
        // state.
        context?.let { StopwatchManager.start(it) }
        // Unless the lap list is open, starting returns the page to expanded dial mode.
        if (!mIsListVisible) {
            StopwatchData.expandLapStatus = true
        }
        updateUiState()
        // Complication providers are asked to refresh so watch-face complications show the new
        // state.
        context?.let { StopwatchComplicationUtils.requestProviderUpdate(it) }

        if (StopwatchData.expandLapStatus) {
            mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
                true,
                false,
                false,
                0,
                0,
                false,
                true
            )
        }
        PowerController.acquireDim(context,TAG)
    }

    /**
     * Wraps the base stop and then, only in expanded mode, tells the lap marker that the stopwatch
     * stopped.
     */
    fun stopAnalogStopwatch() {
        super.stopStopwatch()
        if (StopwatchData.expandLapStatus) {
            mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
                true,
                true,
                false,
                0,
                0,
                true,
                false
            )
        }
    }

    /**
     * Clears all run state: max-time flag, manager state, lap count, list contents, expand and
     * swipe-up flags and the stored marker location, then hides both button rows so only start
     * remains.
     */
    override fun resetStopwatch() {
        Logger.i(TAG, "resetStopwatch")
        StopwatchData.isMaxTimeReached = false

        context?.let { StopwatchManager.reset(it) }
        // updateUiState runs before lapCount is zeroed, so it still sees the old lap count.
        updateUiState()
        StopwatchData.lapCount = 0
        context?.let { StopwatchComplicationUtils.requestProviderUpdate(it) }
        mResumeResetBtnAnalogView?.visibility = View.GONE
        mStopLapBtnAnalogView?.visibility = View.GONE
        mAssistPanel?.visibility = View.GONE
        mResumeButton?.alpha = 1.0f
        mResumeButton?.isEnabled = true
        mStopwatchListViewModel?.resetListView()
        mStopwatchListViewModel?.updateListVisibility()
        StopwatchData.expandLapStatus = false
        StopwatchData.lapMarkerLocation = 0
        StopwatchData.isSwipeUp = false

        // The listener and the lap marker are both told about the reset so they return to their
        // initial positions.
        if (mStopwatchManagerListener != null) {
            mStopwatchManagerListener?.onLapMarkerMovementChanged(
                false, true, true, 0, 0,
                false, false
            )
        }
        mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
            true, true, true, 0, 0, false,
            true
        )
        updateLapCountView()
        PowerController.releaseDim()
    }

    /**
     * Refuses a lap once lapCount has reached MAX_LAP_COUNT, so at most that many laps are stored;
     * the toast is shown instead and no state changes.
     */
    fun lapStopwatch() {
        val maxLapCount = StopwatchData.mStopWatchConstants.MAX_LAP_COUNT
        val lapCount = StopwatchData.lapCount
        if (lapCount >= maxLapCount) {
            showToastForMaxLaps()
            return
        }
        Logger.i(TAG, "lapStopwatch")
        addLap()
        updateLapCountView()

        // The lap count label is shown only in expanded mode; in list mode the list itself shows
        // the laps.
        setLapCountVisibility(StopwatchData.expandLapStatus)
        mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
            StopwatchData.expandLapStatus, false
            , true, 0, 0, true, false
        )
    }

    override fun onPause() {
        Logger.i(TAG, "OnPause fragment")
        // Stopping the duration task and clearing the running flag lets onResume restart it
        // cleanly.
        mHandler!!.removeCallbacks(mUpdateDurationTask)
        setUpdateDurationTaskHandlerRunning(false)

        // The expand status is saved here so a new process restores the same dial or list mode.
        StopwatchManager.saveExpandLapStatus(context!!)
        super.onPause()
    }

    override fun onDestroy() {
        mHandler!!.removeCallbacks(mUpdateDurationTask);
        mHandler!!.removeCallbacks(mUpdateDurationTaskAOD)
        if (mStopwatchListViewModel != null) {
            mStopwatchListViewModel?.releaseInstance()
            mStopwatchListViewModel = null
        }
        // The marker location must be read before releaseFragment nulls mStopwatchLapMarkerView;
        // the !! throws if the marker view was never bound.
        StopwatchData.lapMarkerLocation =
            mStopwatchLapMarkerView?.getCurentLapMarkerLocation()!!
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(mAmbientModeBroadcastReceiver)
        // Persisted together with the location saved above and timeBeforeDestroy, which
        // getResumedLapMarkerLocation later combines.
        StopwatchManager.saveLapMarkerState(context!!)
        releaseFragment()
        PowerController.releaseDim()
        super.onDestroy()
    }

    /**
     * Besides returning the flag, this also updates dial visibility, so every query keeps the dial
     * in step with the mode.
     */
    override fun getExpandLapStatus(): Boolean {
        setDialViewVisibility()
        return StopwatchData.expandLapStatus
    }

    /**
     * 1 means collapsed; only then is the list divider shown.
     */
    override fun onChangeAppbarState(appbarState: Int) {
        if (appbarState == 1) {
            mStopwatchListViewModel?.setDividerVisibility(View.VISIBLE)
        } else {
            mStopwatchListViewModel?.setDividerVisibility(View.GONE)
        }
    }

    fun updateRecordingUI() {
        updateUiState()
    }

    /**
     * After StopwatchManager.addLap, a lapCount of 1 marks the first lap: in list mode that lap
     * inflates the list layout and refreshes the recording UI, and later laps only append to the
     * list.
     */
    fun addLap() {
        Logger.i(TAG, "addLap with lapcount = " + StopwatchData.lapCount)
        context?.let { StopwatchManager.addLap(it) }
        StopwatchData.isSwipeUp = true
        if (!StopwatchData.expandLapStatus) {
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
    }

    /**
     * Inflates and fills the list and hides the lap count label, but only when at least one lap
     * exists; with zero laps it does nothing.
     */
    fun setListViewVisibility() {
        if (mStopwatchListViewModel != null && StopwatchData.lapCount >= 1) {
            mStopwatchListViewModel?.inflateListLayout(mRootView!!)
            mStopwatchListViewModel?.addLapList()
        }
        if (StopwatchData.lapCount >= 1) {
            updateRecordingUI()
            setLapCountVisibility(false)
        }
    }

    /**
     * Fills in the wall-clock time from StopwatchManager and shows it; if either view was not
     * bound it only logs.
     */
    override fun setCurrentTimeVisibility() {
        if (mCurrentTimeLayout != null && mCurrentTimeText != null) {
            val currentTime: String? = StopwatchManager.getCurrentTime(context!!)
            mCurrentTimeText?.text = currentTime
            mCurrentTimeLayout?.visibility = View.VISIBLE
        } else {
            Logger.i(TAG, "Time layout is null")
        }
    }

    fun setDialViewVisibility() {
        if (mDialLayout == null) {
            Logger.i(TAG, "Dial layout is null")
            return
        }
        // The dial is hidden only in list mode with laps; with no laps it is always shown, even in
        // list mode.
        if (StopwatchData.lapCount > 0 && !StopwatchData.expandLapStatus) {
            mDialLayout?.visibility = View.GONE
        } else {
            mDialLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the page to its no-lap layout: marker visible, toolbar at the analog collapsing
     * height and the time text at its full expanded size and margin.
     */
    fun resetStopwatchView() {
        mStopwatchLapMarkerView?.visibility = View.VISIBLE
        val toolBarLayoutParam: CollapsingToolbarLayout.LayoutParams =
            mToolBar?.layoutParams as CollapsingToolbarLayout.LayoutParams
        resetButtonsState()
        toolBarLayoutParam.height = resources.getDimensionPixelSize(R.dimen.stopwatch_collapsingbar_height_analog)
        mToolBar!!.layoutParams = toolBarLayoutParam
        mToolBar!!.requestLayout()
        resetDurationTimeText()
    }

    /**
     * Undoes scrollTimeText and setTimeViewSize by restoring the expanded text size and the full
     * top margin.
     */
    fun resetDurationTimeText() {
        mDurationHoursMinutesSecondsView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.expand_time_view_text_size_analog))
        val timeLayoutParams: LinearLayout.LayoutParams =
            mDurationHoursMinutesSecondsView!!.layoutParams as LinearLayout.LayoutParams
        timeLayoutParams.topMargin =
            resources.getDimensionPixelSize(R.dimen.stopwatch_time_view_text_top_analog_margin)
        mDurationHoursMinutesSecondsView?.layoutParams = timeLayoutParams
    }

    /**
     * Rebuilds the expanded dial for an existing lap list and does nothing when there are no laps.
     */
    fun updateExpandedLapView() {
        Logger.i(TAG, "updateExpandedLapView")
        if (StopwatchData.lapCount <= 0) return
        if (mStopwatchManagerListener != null) {
            mStopwatchManagerListener?.onLapMarkerMovementChanged(
                true, StopwatchManager.isInStopState(), true,
                0, 0, false, false
            )
        }
        mStopwatchLapMarkerView?.onLapMarkerMovementChanged(
            true, StopwatchManager.isInStopState(), true,
            0, 0, false, false
        )
        setCurrentTimeVisibility()
        mDialLayout?.visibility = View.VISIBLE
        setExpandBtnVisibility()
        updateLapCountView()
    }

    /**
     * Where the lap marker should be after a resume. Stopped: the saved location. Running: the
     * saved location plus the seconds StopwatchManager.getSecondsFromTime derives from the time
     * since timeBeforeDestroy, e.g. 10 plus 5 gives 15. Any other state, such as reset, gives 0.
     */
    fun getResumedLapMarkerLocation(): Int {
        var lapMarkerLocation = 0
        if (StopwatchManager.isInStopState()) {
            lapMarkerLocation = StopwatchData.lapMarkerLocation
        } else if (StopwatchManager.isInStartState()) {
            lapMarkerLocation =
                (StopwatchManager.getSecondsFromTime(SystemClock.elapsedRealtime() - StopwatchData.timeBeforeDestroy)).toInt() +
                        StopwatchData.lapMarkerLocation
        }
        return lapMarkerLocation
    }

    /**
     * Uses the smaller home text size that goes with the 0.56 pager scale set in onResume.
     */
    fun setTimeViewSize() {
        val size = resources.getDimension(R.dimen.stopwatch_analog_home_time_text_size)
        mDurationHoursMinutesSecondsView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    /**
     * Drops the fragment's references to its views and to the base class's shared views when the
     * fragment is destroyed.
     */
    fun releaseFragment() {
        mDurationHoursMinutesSecondsView = null
        mStartButton = null
        mResumeButton = null
        mLapButton = null
        mResetButton = null
        mStopButton = null
        setMTimeButtonLayout(null)
        mDialLayout = null
        mCurrentTimeLayout = null
        mCurrentTimeText = null
        mStopwatchLapMarkerView = null
        setMLapCountView(null)
    }

    /**
     * Listens on the local AMBIENT_MODE action. ON starts the AOD refresh loop and shows the AOD
     * layout, but only while running; OFF hides the layout and removes the pending loop callback.
     * Any other value is ignored.
     */
    private val mAmbientModeBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val ambientMode: String? = intent?.getStringExtra("AMBIENT_MODE")
            if (ambientMode == "ON") {
                if (StopwatchManager.isInStartState()) {
                    mHandler!!.post(mUpdateDurationTaskAOD)
                    mStopwatchAOD!!.visibility = View.VISIBLE
                }
            } else if (ambientMode == "OFF") {
                mStopwatchAOD!!.visibility = View.GONE
                mHandler!!.removeCallbacks(mUpdateDurationTaskAOD);
            }
        }
    }

    /**
     * Reschedules itself every 40 ms until removeCallbacks is called. It takes the elapsed time
     * from StopwatchData, and when the AOD text views are missing it still feeds that time into
     * StopwatchData.
     */
    val mUpdateDurationTaskAOD: Runnable = object : Runnable {
        override fun run() {
            val elapsedMillis = StopwatchData.elapsedMillis

            if (mDurationHoursMinutesSecondsViewAOD != null && mDurationHundredthsViewAOD != null) {
                updateDurationTextAOD(elapsedMillis)
            } else {
                StopwatchData.setInputTime(elapsedMillis)
            }
            mHandler?.postDelayed(this, 40L)
        }
    }

    /**
     * Loads the time into StopwatchData so the hour, minute, second and formatted strings all come
     * from one value, and records the displayed parts in the base fragment.
     */
    fun updateDurationTextAOD(currentElapsedTime: Long) {
        // Get total time needed by the format
        StopwatchData.setInputTime(currentElapsedTime)
        val hoursDisplayed: Long = StopwatchData.sHour
        val minutesDisplayed: Long = StopwatchData.sMinute
        val secondsDisplayed: Long = StopwatchData.sSecond
        setMLastSecondsDisplayed(secondsDisplayed)
        setMLastMinutesDisplayed(minutesDisplayed)
        setMLastHoursDisplayed(hoursDisplayed)

        mDurationHoursMinutesSecondsViewAOD?.let {
            it.text = StopwatchData.getTimeString()
            it.visibility = View.VISIBLE
        }

        mDurationHundredthsViewAOD?.let {
            it.text = StopwatchData.getMillisString()
            it.visibility = View.VISIBLE
        }
        // The current lap time is stored as total elapsed minus the elapsed time at the previous
        // lap.
        StopwatchData.setInputLapTime(
            StopwatchData.elapsedMillis -
                    StopwatchData.elapsedMillisBefore
        )
    }

}

/*
 * Hosts a two-page stopwatch screen in which a swipeable pager shows a digital face at position 0
 * and an analog face at position 1. On creation it connects to the shared StopwatchManager through
 * a listener object, reuses or creates both fragments and binds them to the list view model. It
 * enables swiping and the page-dot indicator only in selection mode while the stopwatch is reset.
 * The listener later changes swipe paging when the stopwatch starts or stops, and changes swipe,
 * focus and indicator state when selection mode is entered or left. The shown page is copied into
 * StopwatchData.selectedFragment and saved through StopwatchManager on page changes, pause and
 * destroy, while ambient transitions are forwarded as in-process broadcasts.
 */
package com.samsung.android.watch.stopwatch.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import androidx.wear.ambient.AmbientModeSupport
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.callback.StopwatchManagerListener
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.model.StopwatchOngoingNotification
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.utils.SALogging
import com.samsung.android.watch.stopwatch.utils.Utils
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchListViewModel
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchViewPager

class StopwatchActivity : FragmentActivity(), AmbientModeSupport.AmbientCallbackProvider {
    private val TAG = "StopwatchActivity"
    /**
     * Assigned in onCreate only after initViews and the first indicator call, so code that may run
     * earlier checks isViewPagerInitialized instead of touching it directly.
     */
    private lateinit var mViewPager: StopwatchViewPager
    /**
     * Serves as the adapter's page count and as the total in the page-number text that is
     * announced for accessibility.
     */
    private val NUM_PAGES = 2
    /**
     * Points at this activity from onCreate until onDestroy and is what Utils.setEdgeSwipe
     * receives from onCreate.
     */
    var mActivity: Activity? = null
    var mStopwatchAnalogFragment: StopwatchAnalogFragment? = null
    var mStopwatchDigitalFragment: StopwatchDigitalFragment? = null
    var mStopwatchListViewModel: StopwatchListViewModel? = null
    /**
     * Built in the field initializer, so it already exists when onCreate registers it with
     * StopwatchManager; onDestroy detaches it from the manager and then clears it.
     */
    var mStopwatchManagerListener: StopwatchManagerListenerImpl? = StopwatchManagerListenerImpl(
        this
    )
        private set


    private lateinit var mIndicatorView: LinearLayout
    private lateinit var mIndicatorNotFocused: Drawable
    private lateinit var mIndicatorFocused: Drawable
    private lateinit var mIndicator0: ImageView
    private lateinit var mIndicator1: ImageView
    /**
     * Read from shared preferences in onCreate, defaulting to true when the key has never been
     * written.
     */
    private var mIsFirstLaunch: Boolean = false


    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
     * activity's life.
     */
    private var mStopwatchBroadcast: StopwatchBroadcast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Stopwatch)
        setContentView(R.layout.stopwatch_main)
        Logger.i(TAG, "onCreate")
        Logger.i("VerificationLog","-- onCreate --")
        mActivity = this

        // The field starts null, so each activity instance builds its own view model here.
        if (mStopwatchListViewModel == null) {
            mStopwatchListViewModel = StopwatchListViewModel(this)
        }
        StopwatchManager.initStopwatchManager(applicationContext)
        StopwatchManager.setListener(mStopwatchManagerListener)
        // Must run before changeIndicatorVisibility and the fragment init calls below: it assigns
        // mIndicatorView and both fragment fields, and without it the visibility call would be
        // skipped and the !! calls would throw.
        initViews()
        // Enables Always-on
        AmbientModeSupport.attach(this)
        val customPrefs = getSharedPreferences(
            StopwatchConstants().PREFERENCES_NAME_STOPWATCH,
            MODE_MULTI_PROCESS
        )
        mIsFirstLaunch = customPrefs.getBoolean(StopwatchConstants().FIRST_TIME_LAUNCH,true)
        if(mIsFirstLaunch){
            changeIndicatorVisibility(true)
        }else{
            changeIndicatorVisibility(false)
        }
        mViewPager = findViewById(R.id.viewpager)
        mViewPager.isHorizontalScrollBarEnabled = true
        mViewPager.init(this)
        // The pager reuses restored fragments without getItem, so they are bound here as well.
        mStopwatchDigitalFragment!!.init(mStopwatchListViewModel, mStopwatchManagerListener, mViewPager)
        mStopwatchAnalogFragment!!.init(mStopwatchListViewModel, mStopwatchManagerListener, mViewPager)

        val pagerAdapter = StopwatchPagerAdapter(supportFragmentManager)
        mViewPager.adapter = pagerAdapter
        // Restores the page recorded by setSelectedFragment, where 0 is the digital face and 1 the
        // analog face.
        mViewPager.currentItem = StopwatchData.selectedFragment

        val inSelectionMode = Utils.isInSelectionMode(this)
        Logger.i(TAG, "isInSelectionMode $inSelectionMode")
        // Swiping between faces is allowed only when the stopwatch is reset and Utils reports
        // selection mode; otherwise paging, edge swipe and the indicator are turned off and the
        // pager asks its parents not to intercept its touches.
        if (StopwatchManager.isInResetState() && inSelectionMode) {
            mViewPager.setSwipePagingEnabled(true)
            Utils.setEdgeSwipe(mActivity, true)
            changeIndicatorVisibility(true)
            changeIndicatorColor(mViewPager.currentItem)
            mViewPager.requestDisallowInterceptTouchEvent(false)
            mViewPager.requestFocus()
            // Only set to true here; the other branch leaves StopwatchData.isInSelectionMode as it
            // was.
            StopwatchData.isInSelectionMode = true
        } else {
            mViewPager.setSwipePagingEnabled(false)
            Utils.setEdgeSwipe(mActivity, false)
            changeIndicatorVisibility(false)
            mViewPager.requestDisallowInterceptTouchEvent(true)
        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Marks the newly shown fragment as scrolled, announces its style and page number,
            // releases the list view model instance, stores the new page and refreshes the
            // adapter.
            override fun onPageSelected(position: Int) {
                Logger.i(TAG, "on page selected")
                changeIndicatorColor(position)
                val digitalSpeech = resources.getString(R.string.stopwatch_style_digital)
                val analogSpeech = resources.getString(R.string.stopwatch_style_analog)
                // The digital face is announced as page 1 of NUM_PAGES and the analog face as page
                // NUM_PAGES of NUM_PAGES, that is page 2 of 2.
                val digitalAccessibility = resources.getString(R.string.page_number,1,NUM_PAGES)
                val analogAccessibility = resources.getString(R.string.page_number,NUM_PAGES,NUM_PAGES)
                if (position == 0) {
                    if(mStopwatchDigitalFragment!=null)
                        mStopwatchDigitalFragment!!.isPageScrolled = true
                    mViewPager.announceForAccessibility("$digitalSpeech $digitalAccessibility")
                } else {
                    if(mStopwatchAnalogFragment!=null)
                        mStopwatchAnalogFragment!!.setPageScrolled(true)
                    mViewPager.announceForAccessibility("$analogSpeech $analogAccessibility")
                }
                if(mStopwatchListViewModel!=null)
                    mStopwatchListViewModel!!.releaseInstance()
                setSelectedFragment()
                // With FragmentPagerAdapter's default getItemPosition, this refresh keeps the
                // existing fragments in place rather than recreating them.
                mViewPager.adapter!!.notifyDataSetChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Register Intent broadcast
        mStopwatchBroadcast = StopwatchBroadcast()
        // Screen-off broadcasts also reach StopwatchBroadcast, but its onReceive acts only on the
        // lazy-boot action.
        val intentFilter = IntentFilter().apply {
            addAction(StopwatchConstants().STOPWATCH_LAZY_BOOT_COMPLETED)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        registerReceiver(mStopwatchBroadcast, intentFilter)
    }

    /**
     * While StopwatchData.isSwipeUp is false, generic motion events are consumed by returning
     * true; otherwise the list view model sees each event before the default handling runs.
     */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (!StopwatchData.isSwipeUp) {
            return true
        }
        if (mStopwatchListViewModel != null) {
            mStopwatchListViewModel!!.onGenericMotionEvent(event)
        }
        return super.onGenericMotionEvent(event)
    }

    fun initViews() {
        // Fragments restored with the saved state are the ones the pager shows, so they are kept.
        // Both fragments are recreated when either one is missing, so the pair always stays
        // matched.
        mStopwatchAnalogFragment = supportFragmentManager.fragments.filterIsInstance<StopwatchAnalogFragment>().firstOrNull()
        mStopwatchDigitalFragment = supportFragmentManager.fragments.filterIsInstance<StopwatchDigitalFragment>().firstOrNull()
        if (mStopwatchDigitalFragment == null || mStopwatchAnalogFragment == null) {
            mStopwatchAnalogFragment = StopwatchAnalogFragment()
            mStopwatchDigitalFragment = StopwatchDigitalFragment()
        }

        mIndicatorView = findViewById(R.id.stopwatch_indicator)
        // Passing a null theme loads the drawables without applying any theme attributes.
        mIndicatorNotFocused =
            resources.getDrawable(R.drawable.stopwatch_indicator_not_focused,null)
        mIndicatorFocused =
            resources.getDrawable(R.drawable.stopwatch_indicator_focused, null)
        mIndicator0 = findViewById(R.id.indicator_0)
        mIndicator1 = findViewById(R.id.indicator_1)
    }

    /**
     * Does nothing until initViews has assigned mIndicatorView, so calls made earlier are ignored.
     */
    fun changeIndicatorVisibility(visible: Boolean) {
        if (isIndicatorViewInitialized()) {
            if (visible) {
                mIndicatorView.visibility = View.VISIBLE
            } else {
                mIndicatorView.visibility = View.GONE
            }
        }
    }

    /**
     * Highlights the dot for the pager's current item and falls back to item 0 before the pager is
     * assigned; for example, with current item 1, dot 0 gets the unfocused drawable and dot 1 the
     * focused one.
     */
    fun changeIndicatorColor(position: Int) {
        var currentScreen = 0
        if (isViewPagerInitialized()) {
            currentScreen = mViewPager.currentItem
        }

        if (isIndicatorZeroInitialized()) {
            mIndicator0.setImageDrawable(
                if (currentScreen == 0) mIndicatorFocused else mIndicatorNotFocused
            )
        }
        if (isIndicatorOneInitialized()) {
            mIndicator1.setImageDrawable(
                if (currentScreen == 1) mIndicatorFocused else mIndicatorNotFocused
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * Records and saves the shown page, and posts an ongoing notification while the stopwatch
     * runs; onResume removes that notification again.
     */
    override fun onPause() {
        setSelectedFragment()
        StopwatchManager.saveSelectedFragmentId(applicationContext)
        if (StopwatchManager.isInStartState()) {
            StopwatchOngoingNotification.addOngoingNotification(this, "exAction")
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Logger.i("VerificationLog","-- onResume --")
        // Clears the notification that onPause may have posted while the stopwatch was running.
        StopwatchOngoingNotification.removeNotification(this)

        val configuration = resources.configuration
        // In right-to-left layouts the pager is mirrored horizontally by rotating it 180 degrees
        // about its Y axis.
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            mViewPager.rotationY = 180f
        }

        if (contentResolver != null) {
            // Stores the system haptic setting as an int, using 0 when the setting is absent.
            StopwatchData.isHapticFeedbackEnabled = Settings.System.getInt(
                contentResolver,
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0
            )
        }
        Logger.i("VerificationLog","-- Executed --")
    }

    /**
     * Saves the shown page as onPause does, then detaches the listener from StopwatchManager
     * before clearing the activity's own references.
     */
    override fun onDestroy() {
        setSelectedFragment()
        StopwatchManager.saveSelectedFragmentId(applicationContext)
        StopwatchManager.setListener(null)

        mStopwatchManagerListener = null
        unregisterReceiver(mStopwatchBroadcast)
        mStopwatchBroadcast = null
        mStopwatchAnalogFragment = null
        mStopwatchDigitalFragment = null
        mStopwatchListViewModel = null
        mActivity = null
        super.onDestroy()
    }

    /**
     * Writes only once the pager exists, so earlier calls leave the stored page unchanged.
     */
    fun setSelectedFragment() {
        if (isViewPagerInitialized()) {
            StopwatchData.selectedFragment = mViewPager.currentItem
        }
    }

    /**
     * This and the three checks below guard lateinit fields, since reading one before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    fun isIndicatorZeroInitialized(): Boolean {
        return this::mIndicator0.isInitialized
    }

    fun isIndicatorOneInitialized(): Boolean {
        return this::mIndicator1.isInitialized
    }

    fun isViewPagerInitialized(): Boolean {
        return this::mViewPager.isInitialized
    }

    fun isIndicatorViewInitialized(): Boolean {
        return this::mIndicatorView.isInitialized
    }

    /**
     * Does nothing unless both fragments exist. Both receive the mode flag and its callback; in
     * selection mode both stay visible so either can be swiped to, and otherwise only the face
     * matching itemId is shown, e.g. ANALOG.ordinal shows analog and hides digital while any other
     * id shows digital.
     */
    fun setFragmentsVisibility(inSelectionMode: Boolean, itemId: Int) {
        val fragmentAnalog: StopwatchBaseFragment? = mStopwatchAnalogFragment
        val fragmentDigital: StopwatchBaseFragment? = mStopwatchDigitalFragment

        if (fragmentAnalog != null && fragmentDigital != null) {
            fragmentAnalog.isInSelectionMode = inSelectionMode
            fragmentDigital.isInSelectionMode = inSelectionMode

            fragmentAnalog.onSelectionModeChanged(inSelectionMode)
            fragmentDigital.onSelectionModeChanged(inSelectionMode)

            if (inSelectionMode) {
                fragmentAnalog.setFragmentVisibility(View.VISIBLE)
                fragmentDigital.setFragmentVisibility(View.VISIBLE)
            } else {
                if (itemId == StopwatchConstants.FRAGMENTS.ANALOG.ordinal) {
                    fragmentAnalog.setFragmentVisibility(View.VISIBLE)
                    fragmentDigital.setFragmentVisibility(View.GONE)
                } else {
                    fragmentAnalog.setFragmentVisibility(View.GONE)
                    fragmentDigital.setFragmentVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Returns a new callback object on each call, and that object reaches the activity through its
     * inner-class reference.
     */
    override fun getAmbientCallback(): AmbientModeSupport.AmbientCallback {
        return AODAmbientCallBackForStopwatch()
    }

    /**
     * Declared as a nested class, so it holds no activity reference and only sets the global
     * first-boot flag.
     */
    class StopwatchBroadcast : BroadcastReceiver() {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        override fun onReceive(context: Context, intent: Intent) {
            // A null action becomes the text "null" through toString and therefore never matches
            // the lazy-boot action.
            if (StopwatchConstants().STOPWATCH_LAZY_BOOT_COMPLETED == intent.action.toString()) {
                StopwatchData.setIsFirstTimeBoot(true)
            }
        }
    }

    /**
     * Reports entering and leaving ambient mode through LocalBroadcastManager, which delivers only
     * inside this process, with the extra set to ON or OFF.
     */
    inner class AODAmbientCallBackForStopwatch : AmbientModeSupport.AmbientCallback() {
        override fun onEnterAmbient(ambientDetails: Bundle?) {
            Logger.i(TAG, "onEnterAmbient mode")
            super.onEnterAmbient(ambientDetails)
            val intent = Intent("com.samsung.android.watch.stopwatch.AMBIENT_MODE")
            intent.putExtra("AMBIENT_MODE", "ON")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
           
        }

        override fun onUpdateAmbient() {
            super.onUpdateAmbient()
        }

        override fun onExitAmbient() {
            super.onExitAmbient()
            Logger.i(TAG, "onExitAmbient mode")
            val intent = Intent("com.samsung.android.watch.stopwatch.AMBIENT_MODE")
            intent.putExtra("AMBIENT_MODE", "OFF")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

        }
    }


    /**
     * Maps position 0 to the digital fragment and position 1 to the analog fragment, and binds
     * each fragment whenever the pager asks for it.
     */
    inner class StopwatchPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return NUM_PAGES
        }

        // Returns the fragment to display to a particular position
        override fun getItem(position: Int): Fragment {
            // Any position other than 0 or 1 falls back to the digital fragment; NUM_PAGES keeps
            // the pager within 0 and 1.
            return when (position) {
                0 -> mStopwatchDigitalFragment!!
                1 -> mStopwatchAnalogFragment!!
                else -> mStopwatchDigitalFragment!!
            }.apply {
                init(
                    this@StopwatchActivity.mStopwatchListViewModel,
                    this@StopwatchActivity.mStopwatchManagerListener, mViewPager
                )
            }


        }
    }

    /**
     * Nested rather than inner, so the activity is passed in explicitly and every callback reaches
     * the activity's fields through that reference.
     */
    class StopwatchManagerListenerImpl(_activity: StopwatchActivity) :
        StopwatchManagerListener {
        private val activity: StopwatchActivity? = _activity
        /**
         * Returns early unless both fragments exist, and counts selection mode only when both
         * report it. A running stopwatch turns swiping off, a stopped one in selection mode turns
         * it on, and a stopped one outside selection mode leaves swiping as it was.
         */
        override fun onStartStateChanged() {
            if (this.activity == null) {
                return
            }
            if (this.activity.mStopwatchAnalogFragment == null || this.activity.mStopwatchDigitalFragment == null) {
                return
            }

            val isInSelectionMode: Boolean =
                (this.activity.mStopwatchAnalogFragment!!.isInSelectionMode && this.activity.mStopwatchDigitalFragment!!.isInSelectionMode)

            Logger.i(
                "StopwatchManagerListener",
                "isInSelectionMode $isInSelectionMode"
            )

            if (StopwatchManager.isInStartState()) {
                Logger.i(
                    "StopwatchManagerListener",
                    "onStartStateChanged started true"
                )
                this.activity.mViewPager.setSwipePagingEnabled(false)
            } else if (isInSelectionMode) {
                Logger.i(
                    "StopwatchManagerListener",
                    "onStartStateChanged started false"
                )
                this.activity.mViewPager.setSwipePagingEnabled(true)
            }
        }

        /**
         * Resets the list view model only when the activity still holds one.
         */
        override fun onReset() {
            Logger.i("StopwatchManagerListener", "onReset")
            if (this.activity!!.mStopwatchListViewModel != null) {
                this.activity.mStopwatchListViewModel!!.reset()
            }
        }

        /**
         * showLapMarker decides which expand flag takes isTapped: 0 sets expandLapStatus, 1 sets
         * expandLapStatusDigital and any other value changes neither. The lap status is saved in
         * every case.
         */
        fun onLapMarkerMovementChanged(
            isTapped: Boolean,
            isHUDFlingTapped: Boolean,
            isBackTriggered: Boolean,
            showLapMarker: Int,
            currentFragment: Int,
            isDigitalLapExpanded: Boolean,
            isAnalogLapExpanded: Boolean
        ) {
            Logger.i(
                "StopwatchManagerListener",
                "onLapMarkerMovementChanged " + "showMarker = $isTapped FragmentID = $showLapMarker"
            )
            if (showLapMarker == 0) {
                StopwatchData.expandLapStatus = isTapped
            }
            if (showLapMarker == 1) {
                StopwatchData.expandLapStatusDigital = isTapped
            }
            StopwatchManager.saveExpandLapStatus(activity!!.applicationContext)
        }

        /**
         * Records the mode globally and moves focus to or away from the pager. Entering enables
         * swiping, edge swipe and the indicator and lets parents intercept touches; leaving logs
         * the chosen face, reverses all of that and then updates the visibility of both fragments.
         */
        fun onSelectionModeChanged(inSelectionMode: Boolean, itemId: Int) {
            StopwatchData.isInSelectionMode = inSelectionMode

            if (inSelectionMode) {
                this.activity!!.mViewPager.requestFocus()
            } else {
                this.activity!!.mViewPager.clearFocus()
            }

            if (inSelectionMode) {
                SALogging.insertSaLog("001", "event0001")
                this.activity.mViewPager.setSwipePagingEnabled(true)
                Utils.setEdgeSwipe(this.activity, true)
                this.activity.changeIndicatorVisibility(true)
                this.activity.changeIndicatorColor(itemId)
                this.activity.mViewPager.requestDisallowInterceptTouchEvent(false)
            } else {
                // The logged face comes from StopwatchData.selectedFragment and not from itemId.
                if (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.DIGITAL.ordinal) {
                    SALogging.insertSaLog(
                        "002",
                        "event0016",
                        "Digital"
                    )
                } else {
                    SALogging.insertSaLog(
                        "005",
                        "event0016",
                        "Analog"
                    )
                }

                this.activity.mViewPager.setSwipePagingEnabled(false)
                Utils.setEdgeSwipe(this.activity, false)
                this.activity.changeIndicatorVisibility(false)
                this.activity.changeIndicatorColor(itemId)
                this.activity.mViewPager.requestDisallowInterceptTouchEvent(true)
            }
            this.activity.setFragmentsVisibility(inSelectionMode, itemId)
        }
    }
}

/*
 * Controls the lap list on the stopwatch screen. The list lives in a ViewStub that
 * inflateListLayout inflates once, binding a ListAdapter to StopwatchManager's list items. After
 * that, addLapList refreshes the adapter, shows the layout and reads the newest entry aloud for
 * accessibility. Visibility follows StopwatchData's lap count and the expanded-lap flags of the
 * selected fragment. releaseInstance drops the list references, and updateListVisibility then does
 * nothing until the list is inflated again.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.app.Activity
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.model.ListItem
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.HepticFeedback
import com.samsung.android.watch.stopwatch.utils.Logger

class StopwatchListViewModel(activity: Activity) {
    private val TAG = "StopwatchListViewModel"
    private var mLapsList: ListView? = null
    private var mArrayAdapter: ArrayAdapter<ListItem?>? = null
    private var mInflated: View? = null
    private var mItems: ArrayList<ListItem>? = null
    private var mActivity: Activity? = activity
    private var mListStub: ViewStub? = null
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread with a Looper, normally the UI thread.
     */
    private val mHandler = Handler()
    private var mListLayout: LinearLayout? = null
    private var mDivider: View? = null

    fun addLapList(){
        Logger.i(TAG,"addLapList")
        // The adapter is notified only if initList has run; the notification is posted to the UI
        // thread because ListView changes must happen there.
        mArrayAdapter?.let {
            mActivity?.runOnUiThread{
                mArrayAdapter?.notifyDataSetChanged()
            }
        }
        // The layout is made visible 300 ms later and not at once.
        mHandler.postDelayed({
            mListLayout?.visibility = View.VISIBLE
        },300)

        mLapsList?.let{
            val stringBuilder = StringBuilder()
            // Spoken text is the plural lap count, the time difference of item 0, then the split
            // label and item 0's time, with separators in between. It expects the item list to be
            // non-empty, since index 0 is read.
            stringBuilder.append(mActivity?.resources?.getQuantityString(R.plurals.lap_count, StopwatchData.lapCount, StopwatchData.lapCount))
                    .append(mActivity?.resources?.getString(R.string.text_separator))
                    .append(StopwatchManager.getListItems()[0].timeDiffDescription)
                    .append(mActivity?.resources?.getString(R.string.text_separator))
                    .append(mActivity?.resources?.getString(R.string.stopwatch_list_split))
                    .append(StopwatchManager.getListItems()[0].timeDescription)
            it.announceForAccessibility(stringBuilder.toString())
        }
    }

    fun inflateListLayout(rootView: View) {
        Logger.i(TAG, "inflateListLayout")

        // mListLayout being null means the list was never inflated or was released; only then are
        // the stub and child views looked up and the adapter created.
        if (mListLayout == null) {
            Logger.i(TAG, "inflateListLayout inside")
            if (mListStub == null) {
                mListStub = rootView.findViewById<ViewStub>(R.id.list_stub)
                mListStub?.inflate()
            }
            // After inflate the stub is replaced in the hierarchy, so the content is found by the
            // inflated layout's own id.
            mInflated = rootView.findViewById<View>(R.id.list_inflated)
            Logger.i(TAG, "mInflated= $mInflated")

            mInflated?.let {
                mLapsList = it.findViewById(R.id.stopwatch_watchlist)
                mListLayout = it.findViewById(R.id.stopwatch_list_layout)
                mDivider = it.findViewById(R.id.horizontal_divider)
            }
            initList()
        }
        // Every call ends with the list shown, whether or not inflation happened just now.
        mListLayout?.visibility = View.VISIBLE
        mLapsList?.visibility = View.VISIBLE
        mInflated?.visibility = View.VISIBLE
        Logger.i(TAG,"list mListLayout = $mListLayout")
        Logger.i(TAG,"list mLapsList = $mLapsList")
    }

    fun resetListView(){
        Logger.i(TAG,"resetListView()")
        mListLayout?.visibility = View.GONE
        mLapsList?.visibility = View.GONE
        mInflated?.visibility = View.GONE
    }

    fun initList() {
        Logger.i(TAG, "initList()")
        // The adapter is built over the list that StopwatchManager returns, so the list shows
        // whatever that list holds when notifyDataSetChanged runs.
        mItems = StopwatchManager.getListItems()

        mActivity?.let{
            mArrayAdapter = ListAdapter(it, R.layout.stopwatch_list_item, mItems!!)
            mLapsList?.adapter = mArrayAdapter
            it.runOnUiThread { mArrayAdapter?.notifyDataSetChanged() }
        }
    }

    fun releaseInstance() {
        Logger.i(TAG, "releaseInstance")
        mArrayAdapter?.let {
            mArrayAdapter = null
        }
        mLapsList?.let {
            // Detaches the listener and adapter so the ListView no longer refers back to them
            // before the field is dropped.
            it.setOnScrollListener(null)
            it.adapter = null
            mLapsList = null
        }
        mItems?.let {
            // Empties the items list obtained from StopwatchManager before dropping the reference.
            it.clear()
            mItems = null
        }
        if (mListLayout != null) {
            mListLayout = null
        }
        if (mListStub != null) {
            mListStub = null
        }
    }

    fun updateListVisibility() {
        // mListStub is part of the check, so this does nothing after releaseInstance until
        // inflateListLayout runs again.
        if (mListLayout != null && mLapsList != null && mListStub != null) {
            // The list is hidden while the selected fragment, analog or digital, has its own
            // expanded lap view open.
            if( (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.ANALOG.ordinal && StopwatchData.expandLapStatus)
                    || (StopwatchData.selectedFragment == StopwatchConstants.FRAGMENTS.DIGITAL.ordinal && StopwatchData.expandLapStatusDigital)){
                Logger.i(TAG,"List INVISIBLE")
                mListLayout?.visibility = View.GONE
                mLapsList?.visibility = View.GONE
                mInflated?.visibility = View.GONE
                return
            }
            // Only the first lap (count 1) shows the list and count 0 hides it; higher counts
            // leave the current visibility as it is.
            if (StopwatchData.lapCount == 1){
                Logger.i(TAG,"List VISIBLE")
                mInflated?.visibility = View.VISIBLE
                mListLayout?.visibility = View.VISIBLE
                mLapsList?.visibility = View.VISIBLE
            }else if(StopwatchData.lapCount == 0){
                Logger.i(TAG,"List INVISIBLE")
                mListLayout?.visibility = View.GONE
                mLapsList?.visibility = View.GONE
                mInflated?.visibility = View.GONE
            }
        } else {
            Logger.i(TAG, "List Layout is null")
        }
    }

    fun setDividerVisibility(value: Int) {
        mDivider?.visibility = value
    }

    fun onGenericMotionEvent(event: MotionEvent) {
        // Forwards bezel or rotary motion events to the list so it can scroll, with a haptic tick
        // for each event.
        mLapsList?.onGenericMotionEvent(event)
        mLapsList?.performHapticFeedback(HepticFeedback.BEZEL_CONTEXT_CLICK)
    }

    fun reset(){
        // With notify-on-change on, clear() refreshes the ListView right away.
        mArrayAdapter?.setNotifyOnChange(true)
        mArrayAdapter?.clear()
    }
}

/*
 * Binds ListItem lap records to list rows, showing the lap number, lap time and lap difference,
 * each with a spoken description. getView reuses or inflates a row and stores that row's
 * ViewHolder in the shared mHolder field. setListItem and the three color methods all act through
 * mHolder, so they only touch the row that getView last prepared. Once there are at least three
 * laps, the rows matching StopwatchData.maxLapIndex and minLapIndex get their own colors and a
 * slowest or fastest label.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.model.ListItem
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.utils.Utils

class ListAdapter(context: Activity, mLayoutID: Int, objects: ArrayList<ListItem>)
    : ArrayAdapter<ListItem?>(context, mLayoutID, objects) {
    class ViewHolder(val view: View?, context: Context?) {

        // Each access looks the child view up again in the row view
        var index: TextView? = null
            get() {
                field = view!!.findViewById(R.id.stopwatch_index)
                return field
            }

        var time: TextView? = null
            get() {
                field = view!!.findViewById(R.id.stopwatch_laptime)
                return field
            }

        var timeDiff: TextView? = null
            get() {
                field = view!!.findViewById(R.id.stopwatch_timeDiff)
                return field
            }
    }

    private val context: Activity = context
    val inflater: LayoutInflater
    /**
     * Holds the holder of the row currently being bound in getView. It is replaced on every
     * getView call.
     */
    var mHolder: ViewHolder? = null
    private val mLayoutID: Int
    val TAG = "StopwatchListAdapter"

    init {
        this.mLayoutID = mLayoutID
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
    }

    /**
     * A recycled view supplies its holder from the tag set when it was inflated. A fresh view is
     * inflated without a parent and tagged with a new holder, so a later recycle can find it.
     */
    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        Logger.i(TAG, "getView")
        var view: View? = view
        if (view == null) {
            try {
                view = inflater.inflate(mLayoutID, null)
                mHolder = ViewHolder(view, context)
                view?.setTag(mHolder)
            } catch (ofm: OutOfMemoryError) {
                Logger.i(TAG, "Exception : $ofm")
                Logger.i(TAG, "MemoryError")
            } catch (e: Exception) {
                Logger.i(TAG, "Exception : $e")
                Logger.i(TAG, "inflate exception")
            }
        } else {
            // The cast relies on every recycled row having been created here with a ViewHolder
            // tag.
            mHolder = view.getTag() as ViewHolder
        }
        // Binding must follow the mHolder assignment above so that the texts and colors land on
        // this row.
        setListItem(i)
        view?.let {
            Utils.removeAccessibilityAction(it)
        }
        return view!!
    }

    fun setListItem(i: Int) {
        // A null entry stops here with nothing bound.
        val item: ListItem = getItem(i) ?: return
        mHolder!!.run {
            // The index string is parsed to Int as the format argument, so "4" yields 4; a
            // non-numeric index throws NumberFormatException.
            index!!.contentDescription = context.resources.getString(R.string.lap_no, item.index!!.toInt())
            index?.text = item.index
            time?.text = item.time + item.millisecond
            // Below three laps no row is labelled. With lapCount 5, maxLapIndex 2 and minLapIndex
            // 4, row 2 is read as slowest, row 4 as fastest and the rest plainly.
            if (StopwatchData.lapCount >= 3) {
                val index = item.index!!.toInt()
                // The max check comes first, so if both indexes are equal the row counts as
                // slowest.
                if (index == StopwatchData.maxLapIndex) {
                    time?.contentDescription = item.timeDescription + context.resources.getString(R.string.text_separator) +
                            context.resources.getString(R.string.slowest) +
                            context.resources.getString(R.string.text_separator) +
                            context.resources.getString(R.string.stopwatch_list_split)
                } else if (index == StopwatchData.minLapIndex) {
                    time?.contentDescription = item.timeDescription + context.resources.getString(R.string.text_separator) +
                            context.resources.getString(R.string.fastest) +
                            context.resources.getString(R.string.text_separator) +
                            context.resources.getString(R.string.stopwatch_list_split)
                } else {
                    time?.contentDescription = item.timeDescription + context.resources.getString(R.string.text_separator) +
                            context.resources.getString(R.string.stopwatch_list_split)
                }
            } else {
                time?.contentDescription = item.timeDescription + context.resources.getString(R.string.text_separator) +
                        context.resources.getString(R.string.stopwatch_list_split)
            }
            timeDiff?.text = item.timeDiff + item.millisecondDiff
            timeDiff?.contentDescription = item.timeDiffDescription
            // This uses the same threshold and order as the descriptions above, so each row's
            // color matches its spoken label.
            if (StopwatchData.lapCount >= 3) {
                val index = item.index!!.toInt()
                if (index == StopwatchData.maxLapIndex) {
                    setMaxLapColor()
                } else if (index == StopwatchData.minLapIndex) {
                    setMinLapColor()
                } else {
                    setDefaultLap()
                }
            } else {
                setDefaultLap()
            }
        }
    }

    /**
     * Each color method recolors all three TextViews of mHolder. Every branch of setListItem calls
     * one of them, so a recycled row never keeps an earlier row's highlight.
     */
    fun setMaxLapColor() {
        mHolder!!.index!!.setTextColor(context.getColor(R.color.stopwatch_max_lap_text_color))
        mHolder!!.time!!.setTextColor(context.getColor(R.color.stopwatch_max_lap_text_color))
        mHolder!!.timeDiff!!.setTextColor(context.getColor(R.color.stopwatch_max_lap_text_color))
    }

    fun setMinLapColor() {
        mHolder!!.index!!.setTextColor(context.getColor(R.color.stopwatch_min_lap_text_color))
        mHolder!!.time!!.setTextColor(context.getColor(R.color.stopwatch_min_lap_text_color))
        mHolder!!.timeDiff!!.setTextColor(context.getColor(R.color.stopwatch_min_lap_text_color))
    }

    fun setDefaultLap() {
        mHolder!!.index!!.setTextColor(context.getColor(R.color.stopwatch_index_text_color))
        // In the default style only the time is white; the index and the difference share the
        // index color.
        mHolder!!.time!!.setTextColor(context.getColor(R.color.white))
        mHolder!!.timeDiff!!.setTextColor(context.getColor(R.color.stopwatch_index_text_color))
    }
}

/*
 * Builds the three kinds of complication data the provider serves, each opening the stopwatch
 * through the same pending intent. The text variants read the shared elapsed time from
 * StopwatchData and show either the app name, when nothing has elapsed, or the formatted time; the
 * icon variant shows only the image.
 */
package com.samsung.android.watch.stopwatch.complications

import android.app.PendingIntent
import android.content.Context
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationText
import androidx.wear.complications.data.LongTextComplicationData
import androidx.wear.complications.data.MonochromaticImage
import androidx.wear.complications.data.MonochromaticImageComplicationData
import androidx.wear.complications.data.ShortTextComplicationData
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.Logger

class StopwatchComplicationDataBuilder(
    private val openStopwatchPendingIntent: PendingIntent,
    private val monochromaticImage: MonochromaticImage
) {
    fun buildComplicationDataShort(context: Context): ComplicationData {
        val contentDescription: String
        // Zero or negative elapsed time shows the app name instead of a time.
        if (StopwatchData.elapsedMillis <= 0) {
            contentDescription = context.resources?.getString(R.string.app_name_stopwatch).toString()
        } else {
            // StopwatchData is loaded with elapsedMillis before its two string getters are read,
            // and their results are joined with no separator; this writes to the shared
            // StopwatchData object.
            StopwatchData.setInputTime(StopwatchData.elapsedMillis)
            contentDescription = StopwatchData.getTimeString() + StopwatchData.getMillisString()
        }
        Logger.i(TAG, "buildComplicationDataShort text = "+ contentDescription + " Millis = "+StopwatchData.elapsedMillis)
        val complicationText = ComplicationText.plain(contentDescription)
        // Only the short form carries the icon beside the text.
        return ShortTextComplicationData.Builder(complicationText)
            .setImage(monochromaticImage)
            .setTapAction(openStopwatchPendingIntent)
            .build()
    }

    fun buildComplicationDataLong(context: Context): ComplicationData {
        val contentDescription: String
        if (StopwatchData.elapsedMillis <= 0) {
            contentDescription = context.resources?.getString(R.string.app_name_stopwatch).toString()
        } else {
            StopwatchData.setInputTime(StopwatchData.elapsedMillis)
            contentDescription = StopwatchData.getTimeString() + StopwatchData.getMillisString()
        }
        Logger.i(TAG, "buildComplicationDataLong text = "+ contentDescription)
        val complicationText = ComplicationText.plain(contentDescription)
        return LongTextComplicationData.Builder(complicationText)
            .setTapAction(openStopwatchPendingIntent)
            .build()
    }

    /**
     * context is not used; the data holds just the image and the tap action.
     */
    fun buildComplicationDataIcon(context: Context): ComplicationData {
        return MonochromaticImageComplicationData.Builder(monochromaticImage)
            .setTapAction(openStopwatchPendingIntent)
            .build()
    }

    companion object {
        private const val TAG = "StopwatchComplicationDataBuilder"
    }
}

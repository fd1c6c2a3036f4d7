/*
 * Complication provider that serves stopwatch data to watch faces. Each update request builds a
 * launch intent for StopwatchActivity, wraps it in a PendingIntent and hands off to
 * StopwatchComplicationDataBuilder according to the requested type; previews always use the
 * stopwatch icon.
 */
package com.samsung.android.watch.stopwatch.complications

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import androidx.wear.complications.ComplicationProviderService
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationType
import androidx.wear.complications.data.MonochromaticImage
import androidx.wear.complications.data.MonochromaticImageComplicationData
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.utils.Logger

class StopwatchComplicationProviderService : ComplicationProviderService() {

    override fun onComplicationUpdate(
        complicationId: Int,
        type: ComplicationType,
        resultCallBack: ComplicationProviderService.ComplicationUpdateCallback
    ) {
        Logger.i(TAG, "onComplicationUpdate $complicationId $type")
        val componentName = ComponentName(
            "com.samsung.android.watch.stopwatch",
            "com.samsung.android.watch.stopwatch.activity.StopwatchActivity"
        )
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = componentName
        // Request code 0 with FLAG_UPDATE_CURRENT means each update matches and updates the same
        // PendingIntent instead of creating a new one.
        val openStopwatchPendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val dataBuilder = StopwatchComplicationDataBuilder(openStopwatchPendingIntent, monochromaticImage)

        when (type) {
            ComplicationType.SHORT_TEXT -> {
                resultCallBack.onUpdateComplication(dataBuilder.buildComplicationDataShort(this))
            }
            ComplicationType.LONG_TEXT -> {
                resultCallBack.onUpdateComplication(dataBuilder.buildComplicationDataLong(this))
            }
            ComplicationType.MONOCHROMATIC_IMAGE -> {
                resultCallBack.onUpdateComplication(dataBuilder.buildComplicationDataIcon(this))
            }
            else -> {
                Logger.e(TAG, "onComplicationUpdate invalid type = "+ type)
            }
        }
    }

    /**
     * type is ignored; the preview is the icon for every type.
     */
    override fun getPreviewData(type: ComplicationType): ComplicationData {
        return MonochromaticImageComplicationData.Builder(monochromaticImage).build()
    }

    /**
     * No backing field: each access creates a new Icon and MonochromaticImage from the drawable
     * resource.
     */
    private val monochromaticImage: MonochromaticImage
        get() {
            val icon =
                Icon.createWithResource(this, R.drawable.ic_stopwatch_complication)
            return MonochromaticImage.Builder(icon).build()
        }

    private companion object {
        private const val TAG = "StopwatchComplicationProviderService"
    }
}

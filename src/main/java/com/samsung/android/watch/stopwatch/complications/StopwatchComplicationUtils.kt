/*
 * Single entry point for pushing fresh stopwatch data out: it asks the system to refresh every
 * active complication of the provider service, then sends the watch-face update broadcast.
 */
package com.samsung.android.watch.stopwatch.complications

import android.content.ComponentName
import android.content.Context
import androidx.wear.complications.ProviderUpdateRequester
import com.samsung.android.watch.stopwatch.utils.Logger

class StopwatchComplicationUtils {
    companion object {
        private const val TAG = "StopwatchComplicationUtils"
        fun requestProviderUpdate(context: Context) {
            Logger.i(TAG, "requestProviderUpdate")
            val requester = ProviderUpdateRequester(
                context,
                ComponentName(
                    context,
                    StopwatchComplicationProviderService::class.java
                )
            )
            // requestUpdateAll makes the system call onComplicationUpdate for each active
            // complication of this provider.
            requester.requestUpdateAll()
            StopwatchComplicationMessengerService.sendStopwatchDataUpdateBroadcast(context)
        }
    }
}

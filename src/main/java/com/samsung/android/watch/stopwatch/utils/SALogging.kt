package com.samsung.android.watch.stopwatch.utils

import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics

/**
 * Sends screen and event ids, with an optional detail, to the analytics SDK that
 * StopwatchApplication configures.
 */
class SALogging {
    companion object {
        fun insertSaLog(screenId: String, eventId: String) {
            insertSaLog(screenId, eventId, null)
        }

        fun insertSaLog(screenId: String, eventId: String, detail: String?) {
            Logger.i("SALogging", "screenId = $screenId eventId = $eventId detail = $detail")
            SamsungAnalytics.sendLog(screenId, eventId, detail)
        }
    }
}

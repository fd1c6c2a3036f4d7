/*
 * Stand-in for the analytics SDK's entry point (the SDK and its service are not served by any
 * registry): it keeps the configuration it is given and the events it is sent, in place of
 * uploading them.
 */
package com.samsung.context.sdk.samsunganalytics

import android.app.Application

class SamsungAnalytics {
    /**
     * One event as it was sent: the screen id, the event id and the detail, if any.
     */
    data class Log(val screenId: String, val eventId: String, val detail: String?)

    companion object {
        var configuration: Configuration? = null
            private set
        val sentLogs = ArrayList<Log>()

        fun setConfiguration(application: Application, configuration: Configuration) {
            this.configuration = configuration
        }

        fun sendLog(screenId: String, eventId: String, detail: String?) {
            synchronized(sentLogs) {
                sentLogs.add(Log(screenId, eventId, detail))
            }
        }
    }
}

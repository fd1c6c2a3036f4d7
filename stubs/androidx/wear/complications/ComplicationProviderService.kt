/*
 * Stand-in for the old androidx.wear.complications provider API (not served by Maven Central; the
 * watch-face host that binds providers is not rebuilt). The host calls onComplicationUpdate with a
 * callback that receives the data.
 */
package androidx.wear.complications

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationType

abstract class ComplicationProviderService : Service() {
    interface ComplicationUpdateCallback {
        fun onUpdateComplication(complicationData: ComplicationData?)
    }

    abstract fun onComplicationUpdate(complicationId: Int, type: ComplicationType, resultCallBack: ComplicationUpdateCallback)

    abstract fun getPreviewData(type: ComplicationType): ComplicationData?

    override fun onBind(intent: Intent?): IBinder? = null
}

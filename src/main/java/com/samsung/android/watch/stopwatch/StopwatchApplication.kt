/*
 * Configures the analytics SDK when the process starts, then registers deeplink handling on a
 * background thread so onCreate returns without waiting for that registration.
 */
package com.samsung.android.watch.stopwatch

import android.app.Application
import com.samsung.android.watch.stopwatch.feature.Feature
import com.samsung.android.watch.stopwatch.viewmodel.BixbyDeeplink
import com.samsung.context.sdk.samsunganalytics.Configuration
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics

class StopwatchApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        /**
         * To configure tracking id and version name
         */
        val config = Configuration()
        config.setTrackingId("YOUR_TRACKING_ID")
        config.setVersion("3.0")
        config.enableAutoDeviceId()

        SamsungAnalytics.setConfiguration(this, config)
        // Registration runs on a new plain thread, and only when Feature.isBixbySupported is true;
        // the instance is registered with the capsule before the action handler is registered.
        object : Runnable {
            override fun run() {
                if (Feature.isBixbySupported) {
                    val bixbyDeeplink = BixbyDeeplink()
                    bixbyDeeplink.registerInstanceToCapsule(applicationContext)
                    bixbyDeeplink.registerActionHandler()
                }
            }
        }.let {
            Thread(it).start()
        }
    }
}

/*
 * Sets up the SDK in two steps: registerInstanceToCapsule initializes the Sbixby singleton, and
 * registerActionHandler then binds "OpenStopWatch" to a new BixbyActionHandler.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.content.Context
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.watch.stopwatch.utils.Logger

class BixbyDeeplink {

    fun registerInstanceToCapsule(context: Context) {
        Sbixby.initialize(context)
    }

    fun registerActionHandler() {
        try {
            Logger.i("BixbyDeepLink", "registerActionHandler()")
            Sbixby.getInstance().addActionHandler("OpenStopWatch", BixbyActionHandler())
        } catch (illegalState : IllegalStateException){
            Logger.e("BixbyDeepLink", "Bixby Instance is null")
        }
    }
}

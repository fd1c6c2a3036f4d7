/*
 * Stand-in for the voice assistant SDK (not served by any registry; its host is not rebuilt). It
 * keeps the action handlers the app registers and, as the host would, dispatches an action id to
 * the handler registered for it.
 */
package com.samsung.android.sdk.bixby2

import android.content.Context
import android.os.Bundle
import com.samsung.android.sdk.bixby2.action.ActionHandler
import com.samsung.android.sdk.bixby2.action.ResponseCallback

class Sbixby private constructor() {
    private val handlers = HashMap<String, ActionHandler>()

    fun addActionHandler(actionId: String, handler: ActionHandler) {
        synchronized(handlers) {
            handlers[actionId] = handler
        }
    }

    /**
     * The host's part: hands the action to the handler registered for its id, if there is one.
     */
    fun dispatchAction(actionContext: Context?, actionId: String, params: Bundle?, callback: ResponseCallback?) {
        val handler = synchronized(handlers) { handlers[actionId] } ?: return
        handler.executeAction(actionContext, actionId, params, callback)
    }

    companion object {
        @Volatile
        private var sInstance: Sbixby? = null

        fun initialize(context: Context) {
            if (sInstance == null) {
                sInstance = Sbixby()
            }
        }

        fun getInstance(): Sbixby {
            return sInstance ?: throw IllegalStateException("Sbixby is not initialized")
        }
    }
}

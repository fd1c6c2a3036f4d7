/*
 * Stand-in for the voice assistant SDK's action handler type (the SDK is not served).
 */
package com.samsung.android.sdk.bixby2.action

import android.content.Context
import android.os.Bundle

abstract class ActionHandler {
    abstract fun executeAction(actionContext: Context?, actionId: String?, parameters: Bundle?, callback: ResponseCallback?)
}

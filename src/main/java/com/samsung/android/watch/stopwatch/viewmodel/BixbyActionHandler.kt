/*
 * Answers voice-action requests from the SDK by dispatching on the action id. Only "OpenStopWatch"
 * is handled: it launches StopwatchActivity and reports a JSON result string to the callback. Any
 * other id returns without calling the callback.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.samsung.android.sdk.bixby2.action.ActionHandler
import com.samsung.android.sdk.bixby2.action.ResponseCallback
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.utils.Logger
import org.json.JSONObject

class BixbyActionHandler : ActionHandler() {

    override fun executeAction(actionContext: Context?, actionId: String?, parameters: Bundle?,
                               callback: ResponseCallback?) {
        Logger.i("BixbyActionHandler", "executeAction() actionName  : $actionId")
        when(actionId) {
            "OpenStopWatch" -> handleOpenStopWatchAction(actionContext, callback)
            else -> { }
        }
    }

    fun handleOpenStopWatchAction(actionContext: Context?, callback: ResponseCallback?) {
        val responseObject = JSONObject()
        try {
            actionContext?.run {
                val openStopWatchIntent = Intent(Intent.ACTION_MAIN)
                openStopWatchIntent.setPackage("com.samsung.android.watch.stopwatch")
                // Setting both the package and an explicit component pins the intent to
                // StopwatchActivity.
                openStopWatchIntent.component = ComponentName(this, StopwatchActivity::class.java)
                // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP brings
                // an existing StopwatchActivity forward and finishes the activities above it.
                openStopWatchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(openStopWatchIntent)

                responseObject.put("result", "success")
                responseObject.put("description", "Stopwatch opens successfully")
            } ?: run {
                responseObject.put("result", "failure")
                responseObject.put("description", "context is null")
            }
        } catch (exception:Exception) {
            responseObject.put("result", "failure")
            // Under org.json, putting a null message removes the key, so the reply then carries
            // only "result".
            responseObject.put("description", exception.message)
        } finally {
            // Running in finally, the callback gets one JSON reply on every path, for example
            // {"result":"failure","description":"context is null"}.
            callback?.onComplete(responseObject.toString())
        }
    }
}

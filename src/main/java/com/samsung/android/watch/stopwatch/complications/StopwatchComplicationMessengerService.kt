/*
 * Messenger-bound service that answers stopwatch-state queries from a bound client. A client sends
 * what=100 with its complication id in arg1 and its own Messenger in replyTo. The handler, running
 * on the main looper, keeps that Messenger. It replies with what=100 plus a Bundle of start time,
 * elapsed time and state when the stopwatch is started or stopped, or with a bare what=200
 * otherwise. The companion broadcast lets callers notify a fixed watch-face receiver that data
 * changed.
 */
package com.samsung.android.watch.stopwatch.complications

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager

class StopwatchComplicationMessengerService : Service() {

    internal inner class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    // Each request replaces mClient, so replies go to the most recent requester; a
                    // null replyTo is only logged, and the later sends are skipped by the safe
                    // calls.
                    mClient = msg.replyTo
                    try {
                        if (mClient == null) {
                            Logger.i(TAG, "mClient is null")
                        }
                        val startTimeReference = StopwatchManager.getStartTime()
                        val elapsedTimeReference = StopwatchData.elapsedMillis
                        // State codes: 1 started, 2 stopped, 3 reset, 0 none; the checks run in
                        // this order, so start wins if several report true.
                        var stopwatchCurrentState = 0
                        if (StopwatchManager.isInStartState()) {
                            stopwatchCurrentState = 1
                        } else if (StopwatchManager.isInStopState()) {
                            stopwatchCurrentState = 2
                        } else if (StopwatchManager.isInResetState()) {
                            stopwatchCurrentState = 3
                        }
                        if (stopwatchCurrentState == 1 || stopwatchCurrentState == 2) {
                            // arg1 is echoed back so the client can match the reply to its
                            // complication.
                            sendStopwatchDataMessageToClient(
                                msg.arg1,
                                startTimeReference,
                                elapsedTimeReference,
                                stopwatchCurrentState
                            )
                        } else {
                            // Only start(1) and stop(2) carry stopwatch data; any other state gets a plain update message
                            val sendMsg = Message.obtain(null, 200, msg.arg1, 0)
                            mClient?.send(sendMsg)
                        }
                    } catch (re: RemoteException) {
                        Logger.i(TAG, "Exception : $re")
                    }
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * complicationId goes in arg1 and the state code in stopwatch_start_status; a RemoteException
     * from send propagates to the caller, where IncomingHandler catches it.
     */
    fun sendStopwatchDataMessageToClient(complicationId: Int, startTime: Long, elapseTime: Long, startStatus: Int) {
        Logger.i(TAG, "Sending stopwatch state: $startStatus")
        val sendMsg = Message.obtain(null, 100, complicationId, 0)
        val messageBundle = Bundle()
        messageBundle.putLong("stopwatch_start_time", startTime)
        messageBundle.putLong("stopwatch_elapse_time", elapseTime)
        messageBundle.putInt("stopwatch_start_status", startStatus)
        sendMsg.data = messageBundle
        mClient?.send(sendMsg)
    }


    companion object {
        private const val TAG = "StopwatchComplicationMessengerService"
        /**
         * Explicit broadcast to a fixed receiver component in another package; the intent carries
         * no extras.
         */
        fun sendStopwatchDataUpdateBroadcast(context: Context) {
            val saIntent = Intent("com.samsung.android.watch.ACTION_STOPWATCH_DATA_UPDATE_TO_WATCH_FACE")
            saIntent.component = ComponentName(
                "com.samsung.android.watch.watchface.companionhelper",
                "com.samsung.android.watch.watchface.companionhelper.CommonDataBroadcastReceiver"
            )
            context.sendBroadcast(saIntent)
        }
    }

    /**
     * One Messenger is created with the service, and every bind returns its binder, so all clients
     * share one handler and one mClient.
     */
    private val mMessenger = Messenger(IncomingHandler())
    var mClient: Messenger? = null

    override fun onBind(intent: Intent?): IBinder? {
        return mMessenger.binder
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy()")
        super.onDestroy()
    }
}

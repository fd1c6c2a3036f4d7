/*
 * Checks the complication provider, the update requests sent on start, stop and reset, and the
 * messenger service that reports the stopwatch state. The provider is called directly through
 * onComplicationUpdate for short text, long text and monochromatic image data. Broadcasts are read
 * back from the application shadow. The messenger service is bound in this process, and its
 * replies arrive on a main-looper handler.
 */
package com.samsung.android.watch.stopwatch

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.wear.complications.ComplicationProviderService
import androidx.wear.complications.ProviderUpdateRequester
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationType
import androidx.wear.complications.data.LongTextComplicationData
import androidx.wear.complications.data.MonochromaticImageComplicationData
import androidx.wear.complications.data.ShortTextComplicationData
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity
import com.samsung.android.watch.stopwatch.complications.StopwatchComplicationMessengerService
import com.samsung.android.watch.stopwatch.complications.StopwatchComplicationProviderService
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComplicationsTest {
    @Before
    fun setUp() {
        newProcess()
        saveFullMode()
    }

    /**
     * Asks for data for complication id 3 and returns whatever the callback received; the !! fails
     * the test if the callback has not run by the time the call returns.
     */
    private fun ComplicationProviderService.update(type: ComplicationType): ComplicationData {
        var data: ComplicationData? = null
        onComplicationUpdate(3, type, object : ComplicationProviderService.ComplicationUpdateCallback {
            override fun onUpdateComplication(complicationData: ComplicationData?) {
                data = complicationData
            }
        })
        return data!!
    }

    /**
     * The class name of the activity a PendingIntent would start, read from its shadow.
     */
    private fun PendingIntent?.opens() = shadowOf(this).savedIntent.component!!.className

    @Test
    fun complicationsCarryTheElapsedTimeOrTheAppNameAndTheIcon() {
        val provider = Robolectric.setupService(StopwatchComplicationProviderService::class.java)
        // Before any start, both text types show the app name instead of a time.
        assertEquals("Stopwatch", (provider.update(ComplicationType.SHORT_TEXT) as ShortTextComplicationData).text.text)
        assertEquals("Stopwatch", (provider.update(ComplicationType.LONG_TEXT) as LongTextComplicationData).text.text)

        // After idle(65000), both text forms are compared with 65000 ms, which is past the first
        // full minute.
        launch().get().mStopwatchDigitalFragment!!.mStartButton!!.performClick()
        idle(65000)
        val short = provider.update(ComplicationType.SHORT_TEXT) as ShortTextComplicationData
        val long = provider.update(ComplicationType.LONG_TEXT) as LongTextComplicationData
        assertTimes(listOf(65000, 65000), listOf(short.text.text, long.text.text))
        // The short text also carries the stopwatch icon.
        assertEquals(R.drawable.ic_stopwatch_complication, short.monochromaticImage!!.image.resId)
        val icon = provider.update(ComplicationType.MONOCHROMATIC_IMAGE) as MonochromaticImageComplicationData
        assertEquals(R.drawable.ic_stopwatch_complication, icon.monochromaticImage.image.resId)
        // Each of the three types opens StopwatchActivity when tapped.
        listOf(short, long, icon).forEach { assertEquals(StopwatchActivity::class.java.name, it.tapAction.opens()) }
        // Preview data for the image type carries the same icon.
        val preview = provider.getPreviewData(ComplicationType.MONOCHROMATIC_IMAGE) as MonochromaticImageComplicationData
        assertEquals(R.drawable.ic_stopwatch_complication, preview.monochromaticImage.image.resId)
    }

    @Test
    fun startStopAndResetAskForAnUpdate() {
        val face = launch().get().mStopwatchDigitalFragment!!
        // Each of start, stop and reset must send an update-all request naming this provider, and
        // an explicit watch-face data broadcast to the helper receiver class named here.
        val provider = ComponentName(app, StopwatchComplicationProviderService::class.java)
        val helper = "com.samsung.android.watch.watchface.companionhelper.CommonDataBroadcastReceiver"
        listOf(face.mStartButton!!, face.mStopButton!!, face.mResetButton!!).forEach { button ->
            shadowOf(app).clearBroadcastIntents()
            button.performClick()
            val sent = shadowOf(app).broadcastIntents
            assertTrue(sent.any {
                it.action == ProviderUpdateRequester.ACTION_REQUEST_UPDATE_ALL &&
                    it.getParcelableExtra<ComponentName>(ProviderUpdateRequester.EXTRA_PROVIDER_COMPONENT) == provider
            })
            assertTrue(sent.any {
                it.action == "com.samsung.android.watch.ACTION_STOPWATCH_DATA_UPDATE_TO_WATCH_FACE" && it.component!!.className == helper
            })
        }
    }

    @Test
    fun messengerAnswersWithTheStateOfTheStopwatch() {
        val face = launch().get().mStopwatchDigitalFragment!!
        val service = Robolectric.setupService(StopwatchComplicationMessengerService::class.java)
        // Wrapping the binder from onBind in a Messenger sends straight to the service's handler
        // in this process.
        val messenger = Messenger(service.onBind(Intent()))
        val replies = ArrayList<Message>()
        // Message.obtain(it) copies each reply, because the looper recycles the original once
        // handleMessage returns.
        val replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })
        // ask sends what 100 with arg1 7, waits for the reply and returns it; single() fails
        // unless exactly one reply came.
        val ask = {
            replies.clear()
            messenger.send(Message.obtain(null, 100, 7, 0).apply { this.replyTo = replyTo })
            idle(100)
            replies.single()
        }

        tap(face.mStartButton, 2000)
        var reply = ask()
        // The reply echoes what and arg1. While running, the status is 1, the start time matches
        // StopwatchManager, and the elapsed time is 2000 ms within 40 ms.
        assertEquals(listOf(100, 7), listOf(reply.what, reply.arg1))
        assertEquals(1, reply.data.getInt("stopwatch_start_status"))
        assertEquals(StopwatchManager.getStartTime(), reply.data.getLong("stopwatch_start_time"))
        assertEquals(2000.0, reply.data.getLong("stopwatch_elapse_time").toDouble(), 40.0)

        tap(face.mStopButton)
        reply = ask()
        // After stop, the status reads 2.
        assertEquals(listOf(100, 7, 2), listOf(reply.what, reply.arg1, reply.data.getInt("stopwatch_start_status")))

        tap(face.mResetButton)
        reply = ask()
        // After reset, the reply's what is 200, with arg1 still echoed.
        assertEquals(listOf(200, 7), listOf(reply.what, reply.arg1))
    }
}

/*
 * Checks StopwatchData and StopwatchManager rules without an activity: how a time splits and
 * prints, when a zero is ignored, and how laps keep totals, lengths, slowest and fastest. It also
 * covers how StopwatchUtils formats numbers, descriptions and faded colours. setUp runs newProcess
 * before each test.
 */
package com.samsung.android.watch.stopwatch

import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchManager
import com.samsung.android.watch.stopwatch.viewmodel.StopwatchUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopwatchRulesTest {
    @Before
    fun setUp() {
        newProcess()
    }

    @Test
    fun timeIsSplitIntoHoursMinutesSecondsAndHundredths() {
        // 3723450 ms is 1 h (3600000), 2 min (120000), 3 s (3000) and 450 ms, kept as 45
        // hundredths.
        StopwatchData.setInputTime(3723450)
        assertEquals(listOf(1L, 2L, 3L, 45L), listOf(StopwatchData.sHour, StopwatchData.sMinute, StopwatchData.sSecond, StopwatchData.sMillis))
        assertEquals("1:02:03", StopwatchData.getTimeString())
        assertEquals(".45", StopwatchData.getMillisString())

        // 83070 ms is 1 min 23 s 70 ms; under an hour the hour is left out.
        StopwatchData.setInputTime(83070)
        assertEquals("01:23", StopwatchData.getTimeString())
        assertEquals(".07", StopwatchData.getMillisString())

        // A zero is taken only in the reset state
        StopwatchManager.start(app)
        StopwatchData.setInputTime(0)
        assertEquals(83070, StopwatchData.elapsedMillis)
        StopwatchManager.reset(app)
        StopwatchData.setInputTime(0)
        assertEquals(0, StopwatchData.elapsedMillis)

        StopwatchData.setInputLapTime(2500)
        // A zero lap time is ignored even after reset.
        StopwatchData.setInputLapTime(0)
        assertEquals(2500, StopwatchData.lapMillis)
    }

    @Test
    fun lapsKeepTheirLengthsAndTheSlowestAndFastest() {
        val lapAt = { elapsed: Long -> StopwatchData.setInputTime(elapsed); StopwatchManager.addLap(app) }
        lapAt(12345)
        lapAt(30000)
        lapAt(31000)
        // A lap at the same total as the last is not added.
        lapAt(31000)

        val laps = StopwatchManager.getListItems()
        assertEquals(3, StopwatchData.lapCount)
        assertEquals(listOf("03", "02", "01"), laps.map { it.index })
        assertEquals(listOf("00:31.00", "00:30.00", "00:12.34"), laps.map { it.time + it.millisecond })
        // Totals are cut to hundredths, so 12345 shows as 12.34, and lengths are taken between the
        // cut totals: 30.00 minus 12.34 is 17.66.
        assertEquals(listOf("00:01.00", "00:17.66", "00:12.34"), laps.map { it.timeDiff + it.millisecondDiff })
        // Lap 2, of 17.66 s, is the slowest and lap 3, of 1 s, the fastest.
        assertEquals(2, StopwatchData.maxLapIndex)
        assertEquals(3, StopwatchData.minLapIndex)
        assertEquals(31000, StopwatchData.elapsedMillisBefore)

        StopwatchManager.reset(app)
        lapAt(3723450)
        // laps was taken before reset yet shows the new lap, so getListItems gives the list
        // itself. A length pads hours to two digits; a total does not.
        assertEquals("1:02:03.45", laps[0].time + laps[0].millisecond)
        assertEquals("01:02:03.45", laps[0].timeDiff + laps[0].millisecondDiff)
        assertEquals(1, StopwatchData.maxLapIndex)
        assertEquals(1, StopwatchData.minLapIndex)

        // The slowest and fastest are kept with the laps, so a lap after a restart is compared with them
        lapAt(3730000)
        newProcess()
        lapAt(3740000)
        // Lap 2 is 6550 ms and lap 3 is 10000 ms, so lap 1 stays slowest and lap 2 fastest.
        assertEquals(listOf(1, 2), listOf(StopwatchData.maxLapIndex, StopwatchData.minLapIndex))
    }

    @Test
    fun numbersAndDescriptionsAreFormatted() {
        assertEquals("07", StopwatchManager.toTwoDigitString(7))
        assertEquals("42", StopwatchManager.toTwoDigitString(42))
        assertEquals("05", StopwatchUtils().toTwoDigitString(5))
        val utils = StopwatchUtils()
        assertEquals("5.03 seconds", utils.getDescriptionString(app, 0, 0, 5, 3))
        assertEquals("2 minutes 4.10 seconds", utils.getDescriptionString(app, 0, 2, 4, 10))
        // Zero hours or minutes are left out, and a count of one takes the singular. Seconds
        // always show two hundredths.
        assertEquals("1 hour 1 minute 0.00 seconds", utils.getDescriptionString(app, 1, 1, 0, 0))
        assertEquals("3 hours 7.50 seconds", utils.getDescriptionString(app, 3, 0, 7, 50))
    }

    @Test
    fun textColourFadesInStepsOfFivePercent() {
        val utils = StopwatchUtils()
        assertEquals(0xFFFFFFFF.toInt(), utils.getTextColour(0, "FFFFFF"))
        // 5 gives alpha F2, 50 gives 80 and 100 gives 0; 101, past the range, gives full opacity.
        assertEquals(0xF2FFFFFF.toInt(), utils.getTextColour(5, "FFFFFF"))
        assertEquals(0x80000000.toInt(), utils.getTextColour(50, "000000"))
        assertEquals(0x00FFFFFF, utils.getTextColour(100, "FFFFFF"))
        assertEquals(0xFFFFFFFF.toInt(), utils.getTextColour(101, "FFFFFF"))
    }
}

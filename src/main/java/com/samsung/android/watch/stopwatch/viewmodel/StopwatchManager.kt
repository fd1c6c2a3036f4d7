/*
 * Keeps one process-wide stopwatch: start, stop, reset, lap recording, and persistence of that
 * state to a single SharedPreferences file. All state sits in the companion object, so every
 * caller shares it. Running time is anchored to SystemClock.elapsedRealtime through mStartTime,
 * and a paused stopwatch keeps its elapsed time in mStoppedDuration. Each state change ends in
 * save(), and initStopwatchManager reads the same keys back. initStopwatchManager should run
 * before the other calls, because it resets everything when Utils.isDeviceRebooted reports a
 * reboot since the last save; elapsedRealtime restarts at boot, so a stored start time would no
 * longer fit.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.text.format.DateFormat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.samsung.android.watch.stopwatch.callback.StopwatchManagerListener
import com.samsung.android.watch.stopwatch.model.ListItem
import com.samsung.android.watch.stopwatch.model.StopwatchConstants
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.Logger
import com.samsung.android.watch.stopwatch.utils.Utils
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Has no instance members; callers use the companion directly, such as
 * StopwatchManager.start(context).
 */
class StopwatchManager {

    companion object {

        /**
         * True only between start() and the next stop() or reset().
         */
        private var mStarted: Boolean = false
        /**
         * An elapsedRealtime value already shifted back by any earlier paused duration, so that
         * now minus mStartTime is the total running time; it is 0 whenever the stopwatch is not
         * running.
         */
        private var mStartTime: Long = 0
        /**
         * Elapsed time frozen at the last stop(), capped at MAX_TIME; it is zeroed by start() and
         * reset().
         */
        private var mStoppedDuration: Long = 0
        var mStopwatchManagerListener: StopwatchManagerListener? = null
        private var mStopWatchConstants = StopwatchConstants()
        /**
         * Laps ordered newest first, because addLap inserts at index 0; it is serialized to JSON
         * by save().
         */
        var mListItems = ArrayList<ListItem>()
        /**
         * Longest and shortest lap values seen so far; minLap starts at MAX_TIME so that the first
         * lap always replaces it.
         */
        var maxLap: Long = 0
        var minLap = mStopWatchConstants.MAX_TIME

        /*
            Stopwatch state values
         */
        private val IN_START_STATE = 1
        private val IN_STOP_STATE = 2
        private val IN_RESET_STATE = 3
        /**
         * Written by the isIn*State queries as a side effect.
         */
        private var mStopwatchState: Int = 0

        /*
           This method must parse the SharedPreference that keeps a track
           of stopwatch elapsed time, when it was last saved, and if it still
           running and based on that it sets the current state of the stopwatch
         */
        @TargetApi(Build.VERSION_CODES.M)
        fun initStopwatchManager(context: Context) {
            val sp = context.getSharedPreferences(
                mStopWatchConstants.PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS
            )

            // Falls back to the current wall time, so a missing timestamp is passed to
            // Utils.isDeviceRebooted as if the data had just been saved.
            var lastSavedTime = System.currentTimeMillis()

            if (sp != null) {
                lastSavedTime = sp.getLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_SAVED_STATE_TIME,
                    System.currentTimeMillis()
                )
                mStarted = sp.getBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_STARTED, false
                )
                mStartTime = sp.getLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_START_TIME, 0
                )
                // Restores the value that save() writes from StopwatchData.elapsedMillis, through
                // the setter rather than direct assignment.
                StopwatchData.setInputTime(
                    sp.getLong(mStopWatchConstants.STOPWATCH_ELAPSED_TIME, 0))
                StopwatchData.elapsedMillisBefore =
                    sp.getLong(mStopWatchConstants.STOPWATCH_ELAPSED_TIME_BEFORE, 0)
                StopwatchData.lapCount =
                    sp.getInt(mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_LAPCOUNT, 0)
                maxLap = sp.getLong(mStopWatchConstants.STOPWATCH_MAX_LAP, 0)
                minLap = sp.getLong(mStopWatchConstants.STOPWATCH_MIN_LAP, mStopWatchConstants.MAX_TIME)
                StopwatchData.maxLapIndex = sp.getInt(mStopWatchConstants.STOPWATCH_MAX_LAP_INDEX, 0)
                StopwatchData.minLapIndex = sp.getInt(mStopWatchConstants.STOPWATCH_MIN_LAP_INDEX, 0)
                mStoppedDuration = sp.getLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_STOPPED_DURATION, 0
                )

                StopwatchData.selectedFragment = sp.getInt(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_SELECTED_FRAGMENT,
                    0
                )

                StopwatchData.expandLapStatus = sp.getBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS,
                    false
                )

                StopwatchData.expandLapStatusDigital = sp.getBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS_DIGITAL,
                    false
                )

                StopwatchData.timeBeforeDestroy = sp.getLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_TIME_BEFORE_DESTROY,
                    0
                )

                StopwatchData.lapMarkerLocation = sp.getInt(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_LAP_MARKER_ANGLE,
                    0
                )
                // The lap list is stored as one Gson JSON string; when the key is absent, the
                // in-memory list is left as it is.
                val listItems = sp.getString(mStopWatchConstants.STOPWATCH_LIST, null)
                if (listItems != null) {
                    val gson = Gson()
                    // An anonymous TypeToken keeps the ArrayList<ListItem> element type, which
                    // plain generics would lose at runtime, so Gson builds ListItem objects.
                    val listType = object : TypeToken<ArrayList<ListItem>>() {}.type
                    mListItems = gson.fromJson(listItems, listType)
                }
            }

            /*
                 On the first boot, or when the device was rebooted since the
                 last save, the stopwatch has to be reset.
             */
            if (StopwatchData.isFirstTimeBoot || Utils.isDeviceRebooted(lastSavedTime)) {
                Logger.i("StopwatchManager", "Reset stopwatch after device reboot")
                // reset() also calls save(), which stamps a fresh saved-state time, so the next
                // launch compares against it.
                reset(context)
                StopwatchData.isFirstTimeBoot = false
            }
        }

        fun getStoppedDuration(): Long {
            return mStoppedDuration
        }

        fun getStartTime(): Long {
            return mStartTime
        }

        /**
         * Start the stopwatch
         */
        fun start(context: Context) {
            Logger.i("StopwatchManager", "start")
            // Calling start while running does nothing and does not move the start anchor.
            if (!mStarted) {
                mStarted = true
                // The listener is told before mStartTime changes, so a handler that reads
                // getStartTime() here still sees the old value.
                mStopwatchManagerListener?.onStartStateChanged()
                mStartTime = SystemClock.elapsedRealtime()
                // Resumes from the paused total: if 5000 ms were stopped and elapsedRealtime is
                // now 100000, the anchor becomes 95000, so the displayed time continues from 5000.
                mStartTime = mStartTime - mStoppedDuration
                mStoppedDuration = 0
                save(context)
            }
        }

        /**
         * Stop the stopwatch
         */
        fun stop(context: Context) {
            Logger.i("StopwatchManager", "stop")
            if (mStarted) {
                mStarted = false
                // Freezes the running total; for example, an anchor of 95000 stopped at 107000
                // stores 12000.
                mStoppedDuration = SystemClock.elapsedRealtime() - mStartTime
                if (mStoppedDuration >= StopwatchData.mStopWatchConstants.MAX_TIME) {
                    mStoppedDuration = StopwatchData.mStopWatchConstants.MAX_TIME
                }
                // A zero anchor together with a non-zero mStoppedDuration is what isInStopState
                // reports as stopped.
                mStartTime = 0

                save(context)
            }
        }

        /**
         * Reset the stopwatch
         */
        fun reset(context: Context) {
            Logger.i("StopwatchManager", "reset")
            mStarted = false
            // Runs without a started check, so listeners are told on every reset, even when the
            // stopwatch was already idle.
            mStopwatchManagerListener?.onStartStateChanged()
            mStartTime = 0
            mStoppedDuration = 0
            mListItems.clear()
            StopwatchData.lapCount = 0
            StopwatchData.elapsedMillisBefore = 0
            maxLap = 0
            minLap = mStopWatchConstants.MAX_TIME
            StopwatchData.minLapIndex = 0
            StopwatchData.maxLapIndex = 0
            mListItems.clear()
            mStopwatchManagerListener?.onReset()
            // Persists the cleared state at once, so a restart does not restore old laps.
            save(context)
        }

        /*
        Store stopwatch data in Preferences
        */
        @TargetApi(Build.VERSION_CODES.M)
        fun save(context: Context) {
            var editor: SharedPreferences.Editor?

            val sp = context.getSharedPreferences(
                mStopWatchConstants.PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS
            )
            editor = sp?.edit()

            if (editor != null) {
                editor = editor.putBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_STARTED,
                    mStarted
                )
                editor.putLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_START_TIME,
                    mStartTime
                )
                editor.putLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_STOPPED_DURATION,
                    mStoppedDuration
                )
                editor.putLong(mStopWatchConstants.STOPWATCH_ELAPSED_TIME, StopwatchData.elapsedMillis)
                editor.putLong(
                    mStopWatchConstants.STOPWATCH_ELAPSED_TIME_BEFORE,
                    StopwatchData.elapsedMillisBefore
                )
                editor.putLong(mStopWatchConstants.STOPWATCH_MAX_LAP, maxLap)
                editor.putLong(mStopWatchConstants.STOPWATCH_MIN_LAP, minLap)
                editor.putInt(mStopWatchConstants.STOPWATCH_MAX_LAP_INDEX, StopwatchData.maxLapIndex)
                editor.putInt(mStopWatchConstants.STOPWATCH_MIN_LAP_INDEX, StopwatchData.minLapIndex)
            }
            Logger.i("StopwatchManager", "lap count putting = " + StopwatchData.lapCount)
            if (editor != null) {
                editor.putInt(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_LAPCOUNT,
                    StopwatchData.lapCount
                )
                // This wall-clock stamp is what initStopwatchManager later gives to
                // Utils.isDeviceRebooted.
                editor.putLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_SAVED_STATE_TIME,
                    System.currentTimeMillis()
                )
            }

            val gson = Gson()
            val json = gson.toJson(mListItems)

            if (editor != null) {
                // The whole lap list is rewritten on every save, so the cost grows with the number
                // of laps.
                editor.putString(mStopWatchConstants.STOPWATCH_LIST, json)
                editor.apply()
            }
        }

        /*
        Store the selected face in Preferences
        */
        @TargetApi(Build.VERSION_CODES.M)
        fun saveSelectedFragmentId(context: Context) {
            var editor: SharedPreferences.Editor?

            val sp = context.getSharedPreferences(
                mStopWatchConstants.PREFERENCES_NAME_STOPWATCH,
                Context.MODE_MULTI_PROCESS
            )
            editor = sp?.edit()

            if (editor != null) {
                editor = editor.putInt(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_SELECTED_FRAGMENT,
                    StopwatchData.selectedFragment
                )
                editor.apply()
            }

        }

        /**
         * Returns the live list itself, so changes a caller makes affect what the next save()
         * stores.
         */
        fun getListItems(): ArrayList<ListItem> {
            return mListItems
        }

        @TargetApi(Build.VERSION_CODES.M)
        fun saveExpandLapStatus(context: Context) {
            var editor: SharedPreferences.Editor?

            val sp = context.getSharedPreferences(
                mStopWatchConstants.PREFERENCES_NAME_STOPWATCH,
                Context.MODE_MULTI_PROCESS
            )
            editor = sp?.edit()

            if (editor != null) {
                editor = editor.putBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS,
                    StopwatchData.expandLapStatus
                )
                editor = editor.putBoolean(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_EXPAND_LAP_STATUS_DIGITAL,
                    StopwatchData.expandLapStatusDigital
                )
                editor.apply()
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        fun saveLapMarkerState(context: Context) {
            var editor: SharedPreferences.Editor?

            val sp = context.getSharedPreferences(
                mStopWatchConstants.PREFERENCES_NAME_STOPWATCH,
                Context.MODE_MULTI_PROCESS
            )
            editor = sp?.edit()

            // Stamps the moment of saving in elapsedRealtime before writing it, so it can later be
            // set against the clock since boot together with the stored marker position.
            StopwatchData.timeBeforeDestroy = SystemClock.elapsedRealtime()

            Logger.i(
                "StopwatchManager",
                "saveLapMarkerState time = " + StopwatchData.timeBeforeDestroy + " angle = " + StopwatchData.lapMarkerLocation
            )

            if (editor != null) {
                editor = editor.putLong(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_TIME_BEFORE_DESTROY,
                    StopwatchData.timeBeforeDestroy
                )
                editor = editor.putInt(
                    mStopWatchConstants.PREFERENCE_KEY_STOPWATCH_LAP_MARKER_ANGLE,
                    StopwatchData.lapMarkerLocation
                )
                editor.apply()
            }
        }

        /**
         * Builds one ListItem from the current StopwatchData split time, works out the lap
         * duration against the newest earlier lap, updates the longest and shortest records, puts
         * the item at the head of mListItems and saves.
         */
        fun addLap(context: Context) {

            Logger.i("StopwatchManager", "add Lap manager")

            val lapTotal = StringBuilder()
            val separator = getTimeSeparatorText(context)

            // A second tap that comes before the elapsed time has moved past the previous lap
            // would give a zero-length lap, so it is ignored.
            if (StopwatchData.elapsedMillis == StopwatchData.elapsedMillisBefore) {
                Logger.i("StopwatchManager", "addLap : double touch - return")
                return
            }

            val current = toTwoDigitString(StopwatchData.sLapCount + 1)

            // The hour field shows only once an hour has passed, and it is not zero-padded, unlike
            // minutes and seconds.
            if (StopwatchData.sHour > 0) {
                lapTotal.append(StopwatchData.sHour.toInt()).append(separator)
            }

            lapTotal.append(toTwoDigitString(StopwatchData.sMinute.toInt()))
                .append(separator)
                .append(toTwoDigitString(StopwatchData.sSecond.toInt()))


            var aTime: Long = 0

            // mListItems[0] is the newest earlier lap, so the difference is this lap's length.
            // Both values are cut to hundredths before subtracting: 12345 and 5678 give 1234 - 567
            // = 667, and after the multiply below, 6670 ms.
            if (mListItems.isNotEmpty()) {
                aTime =
                    StopwatchData.sElapsedMillis / 10 - mListItems[0].elapsedTime / 10
            } else {
                aTime = StopwatchData.sElapsedMillis / 10

            }

            aTime *= 10

            // Splits the lap length into hours, minutes, seconds and hundredths; aMillis is the
            // remainder divided by 10.
            val aHour = (aTime / mStopWatchConstants.HOUR_MILLIS).toInt()
            aTime -= aHour * mStopWatchConstants.HOUR_MILLIS
            val aMinute = (aTime / mStopWatchConstants.MINUTE_MILLIS).toInt()
            aTime -= aMinute * mStopWatchConstants.MINUTE_MILLIS
            val aSecond = (aTime / mStopWatchConstants.SECOND_MILLIS).toInt()
            aTime -= aSecond * mStopWatchConstants.SECOND_MILLIS
            val aMillis = (aTime / 10).toInt()
            // The value compared with maxLap and minLap is rebuilt from these parts, with the
            // hundredths count added unscaled.
            aTime = (aHour * mStopWatchConstants.HOUR_MILLIS
                    + aMinute * mStopWatchConstants.MINUTE_MILLIS
                    + aSecond * mStopWatchConstants.SECOND_MILLIS
                    + aMillis).toLong()


            if (aTime > maxLap) {
                // The record index is one past StopwatchData.lapCount, numbering the new lap from
                // 1.
                StopwatchData.maxLapIndex = StopwatchData.lapCount + 1
                maxLap = aTime
            }

            if (aTime < minLap) {
                StopwatchData.minLapIndex = StopwatchData.lapCount + 1
                minLap = aTime
            }

            val lapTimeString = StringBuilder()

            // The lap column shows hours on the same condition as the total column (total hours
            // above zero), so both columns share one layout.
            if (StopwatchData.sHour > 0) {
                lapTimeString.append(toTwoDigitString(aHour)).append(separator)
            }
            lapTimeString.append(toTwoDigitString(aMinute))
                .append(separator)
                .append(toTwoDigitString(aSecond))

            Logger.i("StopwatchManager", "elapsedMillis = " + StopwatchData.sElapsedMillis)
            // Holds the lap number, the raw total, the total text with its hundredths suffix, the
            // lap text with its own suffix, and a description string for each from StopwatchUtils.
            val item = ListItem(
                current,
                StopwatchData.sElapsedMillis,
                lapTotal.toString(),
                ".${toTwoDigitString(StopwatchData.sMillis.toInt())}",
                lapTimeString.toString(),
                ".${toTwoDigitString(aMillis)}",
                StopwatchUtils().getDescriptionString(
                    context,
                    StopwatchData.sHour,
                    StopwatchData.sMinute,
                    StopwatchData.sSecond,
                    StopwatchData.sMillis
                ),
                StopwatchUtils().getDescriptionString(
                    context,
                    aHour.toLong(),
                    aMinute.toLong(),
                    aSecond.toLong(),
                    aMillis.toLong()
                )
            )

            mListItems.add(0, item)

            Logger.i("StopwatchManager", "add Lap manager item test size = " + mListItems.size)


            // Records the newest lap's total elapsed time in StopwatchData.sElapsedMillisBefore.
            if (!mListItems.isNullOrEmpty())
                StopwatchData.sElapsedMillisBefore = mListItems[0].elapsedTime
            else
                StopwatchData.sElapsedMillisBefore = 0


            StopwatchData.sLapCount = StopwatchData.sLapCount + 1

            save(context)
        }

        /**
         * Formats the wall-clock time as hours and minutes; the 12-hour pattern has no AM/PM
         * marker, and SimpleDateFormat uses the default locale.
         */
        fun getCurrentTime(context: Context): String {
            val cal = Calendar.getInstance()

            val is24Hour = DateFormat.is24HourFormat(context)
            val sdfPattern = StringBuilder()

            if (is24Hour) {
                sdfPattern.append("HH:mm")
            } else {
                sdfPattern.append("hh:mm")
            }

            val sdf = SimpleDateFormat(sdfPattern.toString())

            return sdf.format(cal.time)
        }

        /**
         * Takes the text between the last hour letter and the next 'm' in the locale's best
         * hour-minute pattern. "HH:mm" gives ":", and "H 'h' mm" gives " 'h' " with the quotes
         * then stripped to " h ". If no hour letter is found, the default ":" stays.
         */
        fun getTimeSeparatorText(context: Context): String {
            var separator = ":"
            val locale = Locale.getDefault()
            val skeleton = if (DateFormat.is24HourFormat(context)) "Hm" else "hm"
            val formatString = DateFormat.getBestDateTimePattern(locale, skeleton)
            var hourIndex = formatString.lastIndexOf('H')
            if (hourIndex == -1) {
                hourIndex = formatString.lastIndexOf('h')
            }
            if (hourIndex != -1) {
                val minuteIndex = formatString.indexOf('m', hourIndex + 1)
                if (minuteIndex == -1) {
                    // With no minute field after the hour, only the single character after the
                    // last hour letter is used.
                    separator = formatString[hourIndex + 1].toString()
                } else {
                    separator = formatString.substring(hourIndex + 1, minuteIndex)
                }
            }
            if (Locale.getDefault() == Locale.CANADA_FRENCH) {
                // Canadian French always uses a colon
                separator = ":"
            } else {
                // remove quote characters from the date pattern
                separator = separator.replace("'", "")
            }
            return separator
        }

        /**
         * Pads with a zero that is formatted by the default NumberFormat, so it matches the
         * locale's digits. Any value below 10 gets the prefix, including negative values, since
         * the check is only num < 10.
         */
        fun toTwoDigitString(num: Int): String {
            val formatStr = StringBuilder()

            with(formatStr) {
                delete(0, length)
                if (num < 10) {
                    append(NumberFormat.getInstance().format(0))
                        .append(NumberFormat.getInstance().format(num))
                } else {
                    append(NumberFormat.getInstance().format(num))
                }
            }
            return formatStr.toString()
        }

        /**
         * The listener is a single shared slot; setting a new one replaces the old, and null stops
         * the callbacks.
         */
        fun setListener(listener: StopwatchManagerListener?) {
            Logger.i("StopwatchManager", "setListener()  mStopwatchManagerListener = $listener")
            mStopwatchManagerListener = listener
        }

        /**
         * Returns only the seconds part of a duration: whole hours and then whole minutes are
         * removed first, so 1 h 2 min 3.5 s gives 3.
         */
        fun getSecondsFromTime(time: Long): Long {
            var msec = time
            if (msec >= mStopWatchConstants.HOUR_MILLIS) {
                msec -= msec / mStopWatchConstants.HOUR_MILLIS * mStopWatchConstants.HOUR_MILLIS
            }
            if (msec >= mStopWatchConstants.MINUTE_MILLIS) {
                msec -= msec / mStopWatchConstants.MINUTE_MILLIS * mStopWatchConstants.MINUTE_MILLIS
            }

            // Convert milliseconds into seconds
            val seconds = if (msec >= mStopWatchConstants.SECOND_MILLIS) msec / mStopWatchConstants.SECOND_MILLIS else 0

            Logger.i("StopwatchManager", "getSecondsFromtime time= $msec")

            return seconds
        }

        /**
         * Each of these queries overwrites mStopwatchState with its own constant before answering,
         * whatever the answer.
         */
        fun isInStartState(): Boolean {
            mStopwatchState = IN_START_STATE
            return mStarted
        }

        fun isInStopState(): Boolean {
            mStopwatchState = IN_STOP_STATE
            // start() zeroes mStoppedDuration, so this is false while running and true after a
            // stop() that recorded some time.
            return mStoppedDuration > 0
        }

        fun isInResetState(): Boolean {
            mStopwatchState = IN_RESET_STATE
            // True when not running and no paused time remains, which is the state reset() leaves
            // behind.
            return !mStarted && mStoppedDuration <= 0
        }
    }
}

/*
 * Formats stopwatch values for display and accessibility, and turns a transparency percentage into
 * a packed ARGB colour int. The methods keep no state. getDescriptionString uses toTwoDigitString
 * to pad the hundredths. The unit words for hours, minutes and seconds come from string resources,
 * so getDescriptionString needs a Context whose resources hold them.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.content.Context
import android.graphics.Color
import com.samsung.android.watch.stopwatch.R
import java.text.NumberFormat

class StopwatchUtils {

    /**
     * Pads to at least two digits by putting a formatted zero in front of any value below 10, so 7
     * gives "07" and 42 gives "42". Each part goes through NumberFormat with the default locale,
     * so the digit characters follow that locale.
     */
    fun toTwoDigitString(value : Long) : String{
        val builder = StringBuilder()
        if (value < 10) {
            builder.append(NumberFormat.getInstance().format(0L))
            builder.append(NumberFormat.getInstance().format(value))
        } else {
            builder.append(NumberFormat.getInstance().format(value))
        }
        return builder.toString()
    }

    /**
     * Builds a duration description by joining numbers with resource unit strings in the order
     * hours, minutes, seconds. The hour part is left out when hours is 0, and the minute part is
     * left out when min is 0. A value of exactly 1 picks the singular unit resource, and any other
     * value picks the plural one.
     */
    fun getDescriptionString(context : Context, hours : Long, min : Long, seconds : Long, hundredths : Long ): String {
        val description : String
        // Seconds are not padded but hundredths are, so seconds 5 and hundredths 3 give "5.03".
        // This seconds part is present in every branch, even when it is zero.
        val formattedSeconds = seconds.toString() + "." + toTwoDigitString(hundredths)
        val resources = context.resources

        if (hours == 0L) {
            if (min == 0L) {
                description = formattedSeconds + resources.getString(R.string.stopwatch_secs)
            } else if (min == 1L) {
                description = min.toString() + resources.getString(R.string.stopwatch_min) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            } else {
                // Example: hours 0, min 2, seconds 5 and hundredths 7 land here and give "2" +
                // stopwatch_mins + "5.07" + stopwatch_secs.
                description = min.toString() + resources.getString(R.string.stopwatch_mins) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            }
        } else if (hours == 1L) {
            if (min == 0L) {
                description = hours.toString() + resources.getString(R.string.stopwatch_hr) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            } else if (min == 1L) {
                description = hours.toString() + resources.getString(R.string.stopwatch_hr) +
                        min + resources.getString(R.string.stopwatch_min) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            } else {
                description = hours.toString() + resources.getString(R.string.stopwatch_hr) +
                        min + resources.getString(R.string.stopwatch_mins) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            }
        } else {
            // Any hours value other than 0 and 1 lands in this branch and uses the plural hour
            // unit.
            if (min == 0L) {
                description = hours.toString() + resources.getString(R.string.stopwatch_hrs) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            } else if (min == 1L) {
                description = hours.toString() + resources.getString(R.string.stopwatch_hrs) +
                        min + resources.getString(R.string.stopwatch_min) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            } else {
                description = hours.toString() + resources.getString(R.string.stopwatch_hrs) +
                        min + resources.getString(R.string.stopwatch_mins) + formattedSeconds +
                        resources.getString(R.string.stopwatch_secs)
            }
        }
        return description
    }

    /**
     * transparency is a percentage in steps of 5. It is turned into an alpha byte put in front of
     * color, which must be six hex digits so that parseColor gets #AARRGGBB. 0, anything above 100
     * and any negative value all fall to fully opaque FF. For example, 50 gives "#80" + color.
     */
    fun getTextColour(transparency:Int,color:String):Int{
        val colorCode: String
        if (transparency in 96..100) {
            //#00
            colorCode="#00"+color
        } else if (transparency in 91..95) {
            //#0D
            colorCode="#0D"+color
        } else if (transparency in 86..90) {
            //#1A
            colorCode="#1A"+color
        } else if (transparency in 81..85) {
            //#26
            colorCode="#26"+color
        } else if (transparency in 76..80) {
            //#33
            colorCode="#33"+color
        } else if (transparency in 71..75) {
            //#40
            colorCode="#40"+color
        } else if (transparency in 66..70) {
            //#4D
            colorCode="#4D"+color
        } else if (transparency in 61..65) {
            //#59
            colorCode="#59"+color
        } else if (transparency in 56..60) {
            //#66
            colorCode="#66"+color
        } else if (transparency in 51..55) {
            //#73
            colorCode="#73"+color
        } else if (transparency in 46..50) {
            //#80
            colorCode="#80"+color
        } else if (transparency in 41..45) {
            //#8C
            colorCode="#8C"+color
        } else if (transparency in 36..40) {
            //#99
            colorCode="#99"+color
        } else if (transparency in 31..35) {
            //#A6
            colorCode="#A6"+color
        } else if (transparency in 26..30) {
            //#B3
            colorCode="#B3"+color
        } else if (transparency in 21..25) {
            //#BF
            colorCode="#BF"+color
        } else if (transparency in 16..20) {
            //#CC
            colorCode="#CC"+color
        } else if (transparency in 11..15) {
            //#D9
            colorCode="#D9"+color
        } else if (transparency in 6..10) {
            //#E6
            colorCode="#E6"+color
        } else if (transparency in 1..5) {
            //#F2
            colorCode="#F2"+color
        } else {
            //#FF
            colorCode="#FF"+color
        }
        // If the combined string is not a form parseColor accepts, it throws
        // IllegalArgumentException instead of returning a fallback colour.
        return Color.parseColor(colorCode)
    }

}

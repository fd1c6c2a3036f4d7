/*
 * Stand-in for the old androidx.wear.complications data types (not served by Maven Central): each
 * holds what it is given.
 */
package androidx.wear.complications.data

import android.app.PendingIntent
import android.graphics.drawable.Icon

/**
 * This stub has only three types, while the library's ComplicationType also has others, such as
 * RANGED_VALUE, SMALL_IMAGE and NO_DATA.
 */
enum class ComplicationType {
    SHORT_TEXT, LONG_TEXT, MONOCHROMATIC_IMAGE
}

class ComplicationText private constructor(val text: CharSequence) {
    companion object {
        fun plain(text: CharSequence) = ComplicationText(text)
    }
}

class MonochromaticImage private constructor(val image: Icon) {
    class Builder(private val image: Icon) {
        fun build() = MonochromaticImage(image)
    }
}

abstract class ComplicationData(val tapAction: PendingIntent?)

class ShortTextComplicationData private constructor(
    val text: ComplicationText,
    val monochromaticImage: MonochromaticImage?,
    tapAction: PendingIntent?
) : ComplicationData(tapAction) {
    class Builder(private val text: ComplicationText) {
        private var image: MonochromaticImage? = null
        private var tapAction: PendingIntent? = null

        fun setImage(image: MonochromaticImage) = apply { this.image = image }

        fun setTapAction(tapAction: PendingIntent?) = apply { this.tapAction = tapAction }

        fun build() = ShortTextComplicationData(text, image, tapAction)
    }
}

class LongTextComplicationData private constructor(val text: ComplicationText, tapAction: PendingIntent?) :
    ComplicationData(tapAction) {
    class Builder(private val text: ComplicationText) {
        private var tapAction: PendingIntent? = null

        fun setTapAction(tapAction: PendingIntent?) = apply { this.tapAction = tapAction }

        fun build() = LongTextComplicationData(text, tapAction)
    }
}

class MonochromaticImageComplicationData private constructor(
    val monochromaticImage: MonochromaticImage,
    tapAction: PendingIntent?
) : ComplicationData(tapAction) {
    class Builder(private val monochromaticImage: MonochromaticImage) {
        private var tapAction: PendingIntent? = null

        fun setTapAction(tapAction: PendingIntent?) = apply { this.tapAction = tapAction }

        fun build() = MonochromaticImageComplicationData(monochromaticImage, tapAction)
    }
}

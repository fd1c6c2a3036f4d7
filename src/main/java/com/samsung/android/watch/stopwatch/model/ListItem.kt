package com.samsung.android.watch.stopwatch.model

/**
 * One lap row: its number, the total elapsed time at the lap, the split total and the lap length
 * (each as text and hundredths), and the spoken forms of both. Gson stores the list in preferences.
 */
data class ListItem(
    val index: String?,
    val elapsedTime: Long,
    val time: String?,
    val millisecond: String?,
    val timeDiff: String?,
    val millisecondDiff: String?,
    val timeDescription: String?,
    val timeDiffDescription: String?
)

/*
 * Stand-in for the watch's system library com.google.android.wearable, which AmbientModeSupport
 * loads (it ships with the watch, not with any registry): it reports the library's version.
 */
package com.google.android.wearable

object WearableSharedLib {
    @JvmStatic
    fun version(): Int = 1
}

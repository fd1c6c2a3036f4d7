/*
 * Stand-in for the watch's system library com.google.android.wearable (it ships with the watch, not
 * with any registry), with the members AmbientModeSupport calls. The watch itself, which would call
 * the AmbientCallback when the screen goes into or out of ambient, is not rebuilt: this controller
 * never enters ambient on its own.
 */
package com.google.android.wearable.compat

import android.app.Activity
import android.os.Bundle
import java.io.FileDescriptor
import java.io.PrintWriter

class WearableActivityController(tag: String, activity: Activity, callback: AmbientCallback) {
    abstract class AmbientCallback {
        open fun onEnterAmbient(ambientDetails: Bundle?) {}

        open fun onUpdateAmbient() {}

        open fun onExitAmbient() {}

        open fun onInvalidateAmbientOffload() {}
    }

    fun onCreate() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}

    fun setAmbientEnabled() {}

    fun setAmbientOffloadEnabled(enabled: Boolean) {}

    fun setAutoResumeEnabled(enabled: Boolean) {}

    fun isAmbient(): Boolean = false

    fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<String>) {}
}

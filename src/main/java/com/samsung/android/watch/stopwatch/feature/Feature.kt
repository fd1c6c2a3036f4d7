/*
 * Reports Bixby support through a companion getter that always returns true.
 */
package com.samsung.android.watch.stopwatch.feature

class Feature {
    companion object {
        val isBixbySupported: Boolean
            get() = true
    }
}

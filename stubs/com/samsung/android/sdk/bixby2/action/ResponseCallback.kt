/*
 * Stand-in for the voice assistant SDK's response callback (the SDK is not served).
 */
package com.samsung.android.sdk.bixby2.action

fun interface ResponseCallback {
    fun onComplete(response: String)
}

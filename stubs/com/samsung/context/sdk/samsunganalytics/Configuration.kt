/*
 * Stand-in for the analytics SDK's Configuration (the SDK is not served by any registry): it holds
 * the tracking id, version and automatic device id flag that the app sets.
 */
package com.samsung.context.sdk.samsunganalytics

class Configuration {
    private var mTrackingId: String? = null
    private var mVersion: String? = null
    private var mAutoDeviceId = false

    fun setTrackingId(trackingId: String): Configuration {
        mTrackingId = trackingId
        return this
    }

    fun setVersion(version: String): Configuration {
        mVersion = version
        return this
    }

    fun enableAutoDeviceId(): Configuration {
        mAutoDeviceId = true
        return this
    }

    fun getTrackingId() = mTrackingId

    fun getVersion() = mVersion

    fun isAutoDeviceIdEnabled() = mAutoDeviceId
}

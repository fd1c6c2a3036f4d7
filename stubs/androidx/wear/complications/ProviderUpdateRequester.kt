/*
 * Stand-in for the old androidx.wear.complications update requester (not served by Maven Central):
 * it broadcasts a request that the watch-face host update every complication of the provider.
 */
package androidx.wear.complications

import android.content.ComponentName
import android.content.Context
import android.content.Intent

class ProviderUpdateRequester(private val context: Context, private val providerComponent: ComponentName) {
    fun requestUpdateAll() {
        val intent = Intent(ACTION_REQUEST_UPDATE_ALL)
        intent.putExtra(EXTRA_PROVIDER_COMPONENT, providerComponent)
        context.sendBroadcast(intent)
    }

    companion object {
        const val ACTION_REQUEST_UPDATE_ALL = "androidx.wear.complications.ACTION_REQUEST_UPDATE_ALL"
        const val EXTRA_PROVIDER_COMPONENT = "provider_component"
    }
}

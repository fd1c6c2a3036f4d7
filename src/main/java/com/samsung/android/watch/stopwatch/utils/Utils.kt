package com.samsung.android.watch.stopwatch.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import com.samsung.android.watch.stopwatch.model.StopwatchConstants

class Utils {
    companion object {
        /**
         * The mode saved by enterSelectionMode and enterFullMode; a first launch has none saved and
         * opens in selection mode.
         */
        fun isInSelectionMode(context: Context): Boolean {
            val constants = StopwatchConstants()
            return context.getSharedPreferences(constants.PREFERENCES_NAME_STOPWATCH, Context.MODE_MULTI_PROCESS)
                .getBoolean(constants.PREFERENCE_KEY_STOPWATCH_IS_IN_SELECTION_MODE, true)
        }

        /**
         * Switches the system's edge swipe gesture for the window: when disabled, the whole window
         * is excluded from system gestures, so a swipe from the edge stays with the app.
         */
        fun setEdgeSwipe(activity: Activity?, enabled: Boolean) {
            val decorView = activity?.window?.decorView ?: return
            val metrics = activity.resources.displayMetrics
            decorView.systemGestureExclusionRects =
                if (enabled) emptyList() else listOf(Rect(0, 0, metrics.widthPixels, metrics.heightPixels))
        }

        /**
         * The device booted after the given wall-clock time when the boot time, the wall clock less
         * the time since boot, is later than it.
         */
        fun isDeviceRebooted(lastSavedTime: Long): Boolean {
            return System.currentTimeMillis() - SystemClock.elapsedRealtime() > lastSavedTime
        }

        /**
         * Drops the click action from the view's accessibility node, so TalkBack does not announce
         * a lap row as something to double tap.
         */
        fun removeAccessibilityAction(view: View) {
            view.accessibilityDelegate = object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
                    info.isClickable = false
                }
            }
        }

        fun isTalkBackEnabled(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
            return manager != null && manager.isEnabled && manager.isTouchExplorationEnabled
        }
    }
}

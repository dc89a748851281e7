package com.solvirio.audioeffect.voicechanger.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * Counts the permissions in the array that are not granted, so 0 means every one is held.
     */
    fun checkPermission(activity: Activity, permissions: Array<String>): Int =
        permissions.count { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
}

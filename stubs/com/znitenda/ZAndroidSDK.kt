// Stand-in for the com.znitenda ad SDK, which no registry serves: ads are not rebuilt, so these
// calls start nothing and show no ad.
package com.znitenda

import android.app.Activity

object ZAndroidSDK {
    fun onPermissionGranted(activity: Activity?) {}

    fun init(activity: Activity?) {}
}

object A {
    fun f(activity: Activity?) {}
}

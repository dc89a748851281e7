// Stand-in for the banner loader that serves the ad network: ads are not rebuilt, so the container
// stays empty.
package com.solvirio.audioeffect.voicechanger.utils

import android.app.Activity
import android.view.ViewGroup

object Ads {
    fun loadBannerAds(activity: Activity, container: ViewGroup) {}
}

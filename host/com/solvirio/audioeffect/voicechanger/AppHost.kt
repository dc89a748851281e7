package com.solvirio.audioeffect.voicechanger

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's host here, run by the README's start command: starts the manifest's launcher activity
 * under Robolectric, follows each activity it opens and prints which activity and screen are up.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("Started ${type.simpleName}" + if (activity.isFinishing) ", which finished" else "")
            intent = shadowOf(activity).nextStartedActivity
        }
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_main_fragment)
        println("Up: ${activity.javaClass.simpleName} showing ${host!!.childFragmentManager.primaryNavigationFragment!!.javaClass.simpleName}")
    }
}

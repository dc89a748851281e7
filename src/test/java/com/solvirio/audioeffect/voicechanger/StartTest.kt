/*
 * Checks start-up, the tab bar and permission requests. SplashActivity starts MainActivity and
 * finishes, and MainActivity opens on the record tab. Tab clicks swap both the screen and the tab
 * icons. A screen that lacks its permissions asks for them and honours a refusal. Icons are
 * compared by the drawable resource each was created from, through the icon helper.
 */
package com.solvirio.audioeffect.voicechanger

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.solvirio.audioeffect.voicechanger.screens.collections.CollectionsFragment
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.screens.record.RecordFragment
import com.solvirio.audioeffect.voicechanger.screens.splash.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Robolectric records which resource a drawable came from, so icons compare by id instead of
     * by pixels.
     */
    private fun MainActivity.icon(id: Int) = shadowOf((findViewById<ImageView>(id)).drawable).createdFromResId

    @Test
    fun splashOpensMainWithTheRecordTab() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // MainActivity is built from the intent the splash sent, as the system would start it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.screen is RecordFragment)
        assertEquals(R.drawable.ic_tab_record_choose, main.icon(R.id.img_tab_record))
        assertEquals(R.drawable.ic_collection_normal, main.icon(R.id.img_tab_collection))
    }

    @Test
    fun tabsSwitchScreensAndIcons() {
        grantStorage()
        val main = launchMain()
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        runFor(100)
        assertTrue(main.screen is CollectionsFragment)
        assertEquals(R.drawable.ic_tab_record_normal, main.icon(R.id.img_tab_record))
        assertEquals(R.drawable.ic_collection_choose, main.icon(R.id.img_tab_collection))

        val collections = main.screen
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        runFor(100)
        // Clicking the selected tab again keeps the same fragment instance rather than navigating
        // anew.
        assertTrue(main.screen === collections)

        main.findViewById<View>(R.id.layout_tab_record).performClick()
        runFor(100)
        assertTrue(main.screen is RecordFragment)
        assertEquals(R.drawable.ic_tab_record_choose, main.icon(R.id.img_tab_record))

        // Back on a tab leaves the app, so the selected tab always matches the screen
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        runFor(100)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun collectionsAndRecordAskForMissingPermissions() {
        // No grantStorage here, so storage permissions are not held.
        val main = launchMain()
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(111, asked.requestCode)
        assertArrayEquals(STORAGE, asked.requestedPermissions)
        // Without storage, the request is sent with code 111 and the screen stays on record.
        assertTrue(main.screen is RecordFragment)

        fun refuse(activity: Activity) = shadowOf(activity).lastRequestedPermission.also {
            // Delivers a cancelled result for the pending permission request under its own request
            // code, which the test uses to stand for the user's refusal.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", it.requestCode, Activity.RESULT_CANCELED, null)
        }
        // refused for good: not asked again
        refuse(main)
        // The same request object means no new request was made after the refusal.
        assertTrue(shadowOf(main).lastRequestedPermission === asked)

        val recording = launchMain()
        recording.findViewById<View>(R.id.img_recorder).performClick()
        val recordAsked = refuse(recording)
        // Recording asks for the microphone and both storage permissions in one request.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO) + STORAGE, recordAsked.requestedPermissions)
        assertTrue(shadowOf(recording).lastRequestedPermission === recordAsked)

        // refused, but may still be asked: asked again
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        refuse(main)
        // Once a rationale may be shown for write storage, a refusal leads to a new request.
        assertTrue(shadowOf(main).lastRequestedPermission !== asked)
    }
}

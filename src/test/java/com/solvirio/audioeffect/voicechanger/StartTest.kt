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
    private fun MainActivity.icon(id: Int) = shadowOf((findViewById<ImageView>(id)).drawable).createdFromResId

    @Test
    fun splashOpensMainWithTheRecordTab() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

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
        assertTrue(main.screen === collections)

        main.findViewById<View>(R.id.layout_tab_record).performClick()
        runFor(100)
        assertTrue(main.screen is RecordFragment)
        assertEquals(R.drawable.ic_tab_record_choose, main.icon(R.id.img_tab_record))
    }

    @Test
    fun collectionsAndRecordAskForMissingPermissions() {
        val main = launchMain()
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(111, asked.requestCode)
        assertArrayEquals(STORAGE, asked.requestedPermissions)
        assertTrue(main.screen is RecordFragment)

        // refused: asked again
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", 111, Activity.RESULT_CANCELED, null)
        assertTrue(shadowOf(main).lastRequestedPermission !== asked)

        val recording = launchMain()
        recording.findViewById<View>(R.id.img_recorder).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO) + STORAGE, shadowOf(recording).lastRequestedPermission.requestedPermissions)
    }
}

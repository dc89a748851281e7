/*
 * Checks the collections tab against three saved MP3 files whose modified times are written out of
 * order. It checks that they are listed newest first, and that each file's dialog plays, shares,
 * deletes and sets a ringtone. Setup grants storage, which also empties the app's folder. It then
 * writes the files before MainActivity launches, opens the tab and runs the looper so the list can
 * load. The tests reach rows and dialogs through helpers that click a row and take the latest
 * dialog shown.
 */
package com.solvirio.audioeffect.voicechanger

import android.app.AppOpsManager
import android.content.Intent
import android.media.RingtoneManager
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvirio.audioeffect.voicechanger.dialogs.UseAudioDialog
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CollectionsTest {
    private lateinit var main: MainActivity
    private val list get() = main.findViewById<RecyclerView>(R.id.rv_list_audio)

    @Before
    fun openCollections() {
        grantStorage()
        File(Constants.Path.FOLDER_MUSIC).mkdirs()
        // Each file is named after its own content, so the play test can read it back. The times
        // are in seconds (old 1000, newest 3000, middle 2000), and setLastModified takes
        // milliseconds, hence the times 1000.
        listOf("old", "newest", "middle").zip(listOf(1000L, 3000L, 2000L)).forEach { (name, time) ->
            File(Constants.Path.FOLDER_MUSIC, "$name.mp3").apply { writeText(name) }.setLastModified(time * 1000)
        }
        main = launchMain()
        main.findViewById<View>(R.id.layout_tab_collection).performClick()
        // Running the looper for 200 ms lets the background load of the file list post back before
        // any test reads the list.
        runFor(200)
    }

    /**
     * Only rows that are laid out have a view holder, so the !! fails for a position that is off
     * screen.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun openDialog(position: Int): UseAudioDialog {
        row(position).performClick()
        return ShadowDialog.getLatestDialog() as UseAudioDialog
    }

    @Test
    fun listsSavedFilesNewestFirst() {
        // Newest first means descending modified time: 3000 s, 2000 s, then 1000 s.
        assertEquals(listOf("newest.mp3", "middle.mp3", "old.mp3"),
            (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_audio_name).text.toString() })
        assertTrue(openDialog(1).isShowing)
    }

    @Test
    fun audioDialogPlaysSharesAndDeletes() {
        val dialog = openDialog(0)
        dialog.findViewById<View>(R.id.layout_play).performClick()
        val play = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("audio/*", play.type)
        // Position 0 is newest.mp3, so both the content URI handed to the player and the text read
        // back through the resolver must name that file.
        assertEquals("content://com.solvirio.audioeffect.voicechanger.provider/voice_changer/Music/newest.mp3", play.data.toString())
        assertEquals("newest", main.contentResolver.openInputStream(play.data!!)!!.reader().readText())

        dialog.findViewById<View>(R.id.layout_share).performClick()
        // The share goes out wrapped in a chooser; its EXTRA_INTENT holds the ACTION_SEND intent,
        // whose stream must be the same URI the player got.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(play.data, share.getParcelableExtra(Intent.EXTRA_STREAM))

        dialog.findViewById<View>(R.id.layout_delete).performClick()
        runFor(100)
        assertFalse(File(Constants.Path.FOLDER_MUSIC, "newest.mp3").exists())
        // Deleting removes both the file and its row, so three rows become two.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun ringtoneNeedsTheWriteSettingsGrant() {
        val writeSettings = shadowOf(main.getSystemService(AppOpsManager::class.java))
        // With WRITE_SETTINGS errored, the ringtone click must send the user to the system's
        // write-settings screen instead of setting anything.
        writeSettings.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, AppOpsManager.MODE_ERRORED)
        // Position 2 is the oldest file, old.mp3.
        val dialog = openDialog(2)
        dialog.findViewById<View>(R.id.layout_set_ringtone).performClick()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).nextStartedActivity.action)

        writeSettings.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, AppOpsManager.MODE_ALLOWED)
        dialog.findViewById<View>(R.id.layout_set_ringtone).performClick()
        assertEquals(main.getString(R.string.set_ringtone_success), ShadowToast.getTextOfLatestToast())
        // single() also asserts that the allowed click inserted exactly one media row; the default
        // ringtone must then point to an item under that row's URI.
        val row = shadowOf(main.contentResolver).insertStatements.single()
        assertEquals(File(Constants.Path.FOLDER_MUSIC, "old.mp3").path, row.contentValues.getAsString(MediaStore.MediaColumns.DATA))
        assertTrue(row.contentValues.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        val ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)
        assertTrue(ringtone.toString().startsWith("${row.uri}/"))
    }
}

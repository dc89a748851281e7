/*
 * Opens the voice change screen on a two-second 440 Hz WAV made by ffmpeg. It checks playback,
 * effects, the name dialog and the MP3 export. Setup grants storage, which empties the folder,
 * then launches MainActivity, writes the tone into the record folder and navigates to the screen.
 * It waits there until the effect list has an adapter. The player is read from the fragment's
 * private field. Effects are picked by clicking a row of the effect list. Saving types a name into
 * the input dialog and clicks save.
 */
package com.solvirio.audioeffect.voicechanger

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.solvirio.audioeffect.voicechanger.dialogs.InputAudioNameDialog
import com.solvirio.audioeffect.voicechanger.dialogs.UseAudioDialog
import com.solvirio.audioeffect.voicechanger.screens.collections.CollectionsFragment
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.screens.record.RecordFragment
import com.solvirio.audioeffect.voicechanger.screens.voicechanger.VoiceChangeFragment
import com.solvirio.audioeffect.voicechanger.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoiceChangeTest {
    private lateinit var main: MainActivity
    private lateinit var recording: File
    private lateinit var screen: VoiceChangeFragment

    @Before
    fun openRecording() {
        grantStorage()
        main = launchMain()
        recording = toneWav(File(Constants.Path.FOLDER_RECORD, "audio_2026_01_01_00_00_00.wav"))
        screen = openVoiceChange(main, recording)
    }

    /**
     * The field is read on each access, so a test sees whichever player the fragment holds at that
     * moment.
     */
    private val player get() = VoiceChangeFragment::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(screen) as SimpleExoPlayer

    private fun pickEffect(position: Int) {
        main.findViewById<RecyclerView>(R.id.rv_effect).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // 300 ms of looper lets the chosen effect apply before the test checks it.
        runFor(300)
    }

    private fun saveAs(name: String): InputAudioNameDialog {
        main.findViewById<View>(R.id.img_save).performClick()
        val dialog = ShadowDialog.getLatestDialog() as InputAudioNameDialog
        // setText goes through the field's filters and watchers as typing would, which the
        // long-name check relies on.
        dialog.findViewById<EditText>(R.id.edt_input_title).setText(name)
        dialog.findViewById<View>(R.id.tv_save).performClick()
        return dialog
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun playsTheRecordingAndAnEffectSetsSpeedAndPitch() {
        // here the audio output takes all at once, so the recording has played to its end
        assertEquals(Player.STATE_ENDED, player.playbackState)
        assertEquals("00:02", text(R.id.tv_total_time))
        // The effect list holds nine effects.
        assertEquals(9, main.findViewById<RecyclerView>(R.id.rv_effect).adapter!!.itemCount)

        main.findViewById<SeekBar>(R.id.sb_audio).progress = 1000 // as left by a pause a second in
        pickEffect(2) // Happy, 22050, from the start
        assertEquals(2f, player.playbackParameters.speed)
        assertEquals(2f, player.playbackParameters.pitch)
        // Speed 2 halves the two-second recording, so the total time shows 00:01.
        assertEquals("00:01", text(R.id.tv_total_time))

        main.findViewById<View>(R.id.img_play_pause).performClick()
        assertTrue(player.playWhenReady)
        // Position 0 shows that playback restarts from the start, even though the seek bar was
        // left at 1000.
        assertEquals(0, player.currentPosition)

        // leaving the screen lets the player go
        main.findViewById<View>(R.id.img_back).performClick()
        runFor(300)
        // Idle after leaving the screen means the player was stopped or released.
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun savesTheEffectAsMp3AndOpensItInCollections() {
        pickEffect(2)
        saveAs("happy voice")
        val mp3 = File(Constants.Path.FOLDER_MUSIC, "happy voice.mp3")
        // The ffmpeg export runs on a background thread; polling ends once the app has moved to
        // collections, at most 20 s later.
        runFor(20000) { main.screen is CollectionsFragment }

        assertTrue(main.screen is CollectionsFragment)
        assertFalse(recording.exists())
        // After the export, the recording is deleted and collections opens the dialog for the
        // saved file.
        assertTrue(ShadowDialog.getLatestDialog() is UseAudioDialog)
        // twice the rate: the two-second recording lasts one second
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=sample_rate",
            "-of", "default=nw=1:nk=1", mp3.path).start()
        val (rate, duration) = probe.inputStream.bufferedReader().readLines()
        assertEquals("11025", rate)
        // The sample rate stays 11025 while the duration drops to about one second, within 0.2, so
        // the speed-up is written into the file.
        assertEquals(1.0, duration.toDouble(), 0.2)
    }

    @Test
    fun nameDialogCutsLongNamesAndRefusesEmptyOrTakenOnes() {
        val dialog = saveAs("")
        assertEquals(main.getString(R.string.audio_name_at_least_1_character), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        val name = dialog.findViewById<EditText>(R.id.edt_input_title)
        name.setText("a name of twenty chars")
        // The 22-character name is cut to its first 15 characters, with a toast.
        assertEquals("a name of twent", name.text.toString())
        assertEquals(main.getString(R.string.audio_name_max_15_characters), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)

        File(Constants.Path.FOLDER_MUSIC).mkdirs()
        File(Constants.Path.FOLDER_MUSIC, "taken.mp3").writeText("")
        saveAs("taken")
        assertEquals(main.getString(R.string.file_already_exists), ShadowToast.getTextOfLatestToast())
        // A taken name is refused before any export, so the recording is kept.
        assertTrue(recording.exists())
    }

    @Test
    fun failedExportToastsAndALeftOneStillEnds() {
        // Deleting the input makes ffmpeg fail, which must give the failure toast and leave the
        // user on the screen.
        recording.delete()
        saveAs("lost")
        runFor(20000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.export_audio_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(main.screen is VoiceChangeFragment)

        // the export's dialog cancelled and the screen left before it ends
        toneWav(recording)
        saveAs("left")
        ShadowDialog.getLatestDialog().cancel()
        main.findViewById<View>(R.id.img_back).performClick()
        runFor(20000) { !recording.exists() }
        assertTrue(File(Constants.Path.FOLDER_MUSIC, "left.mp3").exists())
        // Even with its dialog cancelled and the screen left, the export finishes: left.mp3 exists
        // and the recording is gone. The app stays on record rather than moving to collections.
        assertTrue(main.screen is RecordFragment)
    }
}

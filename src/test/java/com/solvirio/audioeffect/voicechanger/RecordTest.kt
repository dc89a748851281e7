/*
 * Feeds a fake microphone into the record screen. It checks the five-second minimum, the WAV file
 * written, the move to voice change and back, and the stop at five minutes. The source writes the
 * low byte of the running count in fed as each sample byte, so a recording that loses or reorders
 * nothing holds the sequence 0, 1, 2, … wrapping at 256.
 */
package com.solvirio.audioeffect.voicechanger

import android.Manifest
import android.view.View
import com.solvirio.audioeffect.voicechanger.screens.record.RecordFragment
import com.solvirio.audioeffect.voicechanger.screens.voicechanger.VoiceChangeFragment
import com.solvirio.audioeffect.voicechanger.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    /** What the microphone gave: a byte counter, fed at about the rate a real one would. */
    private var fed = 0

    @Before
    fun feedMicrophone() {
        grantStorage(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    // The 20 ms sleep on each read paces the reading thread instead of letting it
                    // spin.
                    Thread.sleep(20)
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = fed++.toByte()
                    return sizeInBytes
                }
            }
        }
    }

    @After
    fun clearMicrophone() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsTheMicrophoneIntoAWavAndOpensItForVoiceChange() {
        val main = launchMain()
        val recorder = main.findViewById<View>(R.id.img_recorder)
        recorder.performClick()
        // Two seconds of recording is under the five-second minimum.
        runFor(2000)
        // too short: refused, and the recording goes on
        recorder.performClick()
        assertEquals(main.getString(R.string.please_record_at_least_5_seconds), ShadowToast.getTextOfLatestToast())
        assertTrue(main.screen is RecordFragment)

        // 2000 + 4500 ms gives 6.5 s in all, past the minimum, so this stop is taken.
        runFor(4500)
        recorder.performClick()
        runFor(500)
        assertTrue(main.screen is VoiceChangeFragment)
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_tab).visibility)

        val wav = File(Constants.Path.FOLDER_RECORD).listFiles()!!.single()
        assertTrue(wav.name.matches(Regex("audio_\\d{4}(_\\d\\d){5}\\.wav")))
        val bytes = wav.readBytes()
        val header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        // The RIFF size is the file minus 8, and the data size is the file minus the 44-byte
        // header. Format 1 is PCM, at 11025 Hz and 16 bits.
        assertEquals(bytes.size - 8, header.getInt(4))
        assertEquals(1, header.getShort(22).toInt())
        assertEquals(11025, header.getInt(24))
        assertEquals(16, header.getShort(34).toInt())
        assertEquals(bytes.size - 44, header.getInt(40))
        assertEquals(fed, bytes.size - 44)
        // Data byte i must equal (i - 44) truncated to a byte; for example, file byte 344 holds
        // 300, which truncates to 44.
        for (i in 44 until bytes.size) assertEquals((i - 44).toByte(), bytes[i])

        main.findViewById<View>(R.id.img_back).performClick()
        runFor(300)
        assertTrue(main.screen is RecordFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_tab).visibility)
    }

    @Test
    fun stopsByItselfAtFiveMinutes() {
        var crash: Throwable? = null
        // Exceptions on any thread land in crash instead of ending the run, so the test can assert
        // that none happened.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val main = launchMain()
        main.findViewById<View>(R.id.img_recorder).performClick()
        val record = main.screen
        // five minutes on: the timer counts in steps of half a second
        RecordFragment::class.java.getDeclaredField("timeRecord").apply { isAccessible = true }.setInt(record, 300000)
        // Polling stops as soon as the screen changes, at most 1.5 s later.
        runFor(1500) { main.screen is VoiceChangeFragment }
        assertTrue(main.screen is VoiceChangeFragment)
        assertEquals(null, crash)
    }
}

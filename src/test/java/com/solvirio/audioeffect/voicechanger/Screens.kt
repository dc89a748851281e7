package com.solvirio.audioeffect.voicechanger

import android.Manifest
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.screens.voicechanger.VoiceChangeFragment
import com.solvirio.audioeffect.voicechanger.utils.Constants
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

// What the tests share: MainActivity as SplashActivity starts it, and a main looper that runs on.

val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/**
 * Grants storage and empties the app's folder. Constants.Path keeps the first test's external
 * storage for the whole run, so each test is given that one.
 */
fun grantStorage(vararg others: String) {
    val appFolder = File(Constants.Path.FOLDER_MUSIC).parentFile!!
    ShadowEnvironment.setExternalStorageDirectory(appFolder.parentFile!!.toPath())
    appFolder.deleteRecursively()
    grant(*STORAGE, *others)
}

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_main_fragment)!!.childFragmentManager.primaryNavigationFragment!!

/** Runs the main looper for the given time, letting background threads post back in between. */
fun runFor(millis: Long, until: () -> Boolean = { false }) {
    val end = System.nanoTime() + millis * 1_000_000
    while (System.nanoTime() < end && !until()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** A two-second 440 Hz tone as the recorder writes it: 16-bit mono 11025 Hz WAV. */
fun toneWav(file: File): File {
    file.parentFile.mkdirs()
    val process = ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2:sample_rate=11025",
        "-ac", "1", "-c:a", "pcm_s16le", file.path).redirectErrorStream(true).start()
    process.inputStream.readBytes()
    check(process.waitFor() == 0)
    return file
}

/** Opens the voice change screen on a recording, as RecordFragment does once it stops. */
fun openVoiceChange(main: MainActivity, recording: File): VoiceChangeFragment {
    Navigation.findNavController(main, R.id.nav_main_fragment)
        .navigate(R.id.action_recordFragment_to_voiceChangeFragment, VoiceChangeFragment.createArgument(recording.path))
    runFor(5000) { main.findViewById<RecyclerView>(R.id.rv_effect)?.adapter != null }
    return main.screen as VoiceChangeFragment
}

/*
 * Builds names for recordings such as audio_yyyy_MM_dd_HH_mm_ss.wav from a timestamp. It also
 * looks up a file's MIME type by turning the path into a FileProvider content URI.
 */
package com.solvirio.audioeffect.voicechanger.utils.helper

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
object FileHelper {
    private const val AUDIO_HEADER_NAME = "audio_"
    private const val AUDIO_EXTENSION = ".wav"

    // Get audio name from timestamp
    fun generateAudioName(timestamp: Long): String =
        AUDIO_HEADER_NAME + SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Date(timestamp)) + AUDIO_EXTENSION

   // get mime type audio
    fun getMimeType(context: Context, path: String): String? {
        val file = File(path)
        // The authority must match the app's declared FileProvider. getUriForFile throws for paths
        // outside that provider's configured roots.
        val authority = context.packageName + ".provider"
        val uri = FileProvider.getUriForFile(context, authority, file)

        return context.contentResolver.getType(uri)
    }

}

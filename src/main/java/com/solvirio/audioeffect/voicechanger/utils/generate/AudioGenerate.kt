/*
 * Runs FFmpeg to write a pitch-shifted copy of a recording and passes FFmpeg's start, success and
 * failure events on to an AudioGenerateListener. The caller gives a target rate. The filter
 * relabels the input at that rate, which changes speed and pitch, and then resamples the result
 * back to 11025 Hz.
 */
package com.solvirio.audioeffect.voicechanger.utils.generate

import android.content.Context
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler
import android.util.Log

object AudioGenerate {

    fun exportAudioWithFrequency(
        context: Context,
        audioPathIn: String,
        audioPathOut: String,
        frequency: Int,
        callback: AudioGenerateListener
    ) {
        // Pitch shift relative to the 11025 Hz recording rate
        val ratio = frequency / 11025.0F

        // Example: frequency 22050 gives a ratio of 2.0 and the filter asetrate=11025*2.0. The
        // audio plays twice as fast and higher, then aresample converts it back to 11025 Hz.
        val cmd = arrayOf(
            "-i",
            audioPathIn,
            "-af",
            "asetrate=11025*${ratio},aresample=11025",
            audioPathOut
        )
        val ffmpeg = FFmpeg.getInstance(context)
        ffmpeg.execute(cmd, object : FFmpegExecuteResponseHandler {
            override fun onSuccess(message: String?) {
                callback.onSuccess(message!!)
            }

            // Progress is only logged, and the listener's onProgress is not called from here.
            override fun onProgress(message: String?) {
                Log.e("FFMPEG", "onProgress $message")
            }

            override fun onFailure(message: String?) {
                callback.onFailure(message!!)
            }

            override fun onStart() {
                callback.onStart()
            }

            override fun onFinish() {
            }

        })
    }

    interface AudioGenerateListener {
        fun onFailure(message: String)
        fun onSuccess(message: String)
        fun onProgress(percent:Int)
        fun onStart()
    }
}

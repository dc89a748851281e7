// Stand-in for the FFmpeg Android library (its ffmpeg binary runs only on Android): runs this
// machine's ffmpeg with the given arguments and reports back on the main thread, as the library does.
package com.github.hiteshsondhi88.libffmpeg

import android.content.Context
import android.os.Handler
import android.os.Looper

interface FFmpegExecuteResponseHandler {
    fun onSuccess(message: String?)
    fun onProgress(message: String?)
    fun onFailure(message: String?)
    fun onStart()
    fun onFinish()
}

class FFmpeg private constructor() {
    fun execute(cmd: Array<String>, handler: FFmpegExecuteResponseHandler) {
        val mainHandler = Handler(Looper.getMainLooper())
        handler.onStart()
        Thread {
            val output = StringBuilder()
            val exitCode = try {
                val process = ProcessBuilder(listOf("ffmpeg") + cmd).redirectErrorStream(true).start()
                process.outputStream.close()
                process.inputStream.bufferedReader().forEachLine { line ->
                    output.appendLine(line)
                    mainHandler.post { handler.onProgress(line) }
                }
                process.waitFor()
            } catch (e: Exception) {
                output.appendLine(e.toString())
                -1
            }
            mainHandler.post {
                if (exitCode == 0) handler.onSuccess(output.toString()) else handler.onFailure(output.toString())
                handler.onFinish()
            }
        }.start()
    }

    companion object {
        private val instance = FFmpeg()

        fun getInstance(context: Context): FFmpeg = instance
    }
}

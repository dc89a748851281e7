// Stand-in for the omrecorder library, which no registry here serves: records PCM from
// android.media.AudioRecord into a WAV file. Only the members the app calls.
package omrecorder

import android.media.AudioFormat
import android.media.AudioRecord
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

interface AudioRecordConfig {
    class Default(val source: Int, val encoding: Int, val channel: Int, val sampleRate: Int) : AudioRecordConfig
}

interface PullableSource {
    val config: AudioRecordConfig.Default

    class Default(override val config: AudioRecordConfig.Default) : PullableSource
}

interface PullTransport {
    val source: PullableSource
    /** Told of each chunk of PCM as it is pulled. */
    val listener: (ByteArray) -> Unit

    class Default(override val source: PullableSource, override val listener: (ByteArray) -> Unit) : PullTransport
}

interface Recorder {
    fun startRecording()
    fun stopRecording()
}

object OmRecorder {
    private const val HEADER_SIZE = 44

    fun wav(transport: PullTransport, file: File): Recorder = object : Recorder {
        @Volatile
        private var pulling = false
        private var thread: Thread? = null

        override fun startRecording() {
            val config = transport.source.config
            val bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channel, config.encoding)
            val audioRecord = AudioRecord(config.source, config.sampleRate, config.channel, config.encoding, bufferSize)
            val output = RandomAccessFile(file, "rw")
            output.setLength(0)
            output.write(ByteArray(HEADER_SIZE))
            audioRecord.startRecording()
            pulling = true
            thread = Thread {
                val buffer = ByteArray(bufferSize)
                while (pulling) {
                    val read = audioRecord.read(buffer, 0, buffer.size)
                    if (read > 0) {
                        output.write(buffer, 0, read)
                        transport.listener(buffer.copyOf(read))
                    }
                }
                audioRecord.stop()
                audioRecord.release()
                output.seek(0)
                output.write(header(config, output.length() - HEADER_SIZE))
                output.close()
            }.apply { start() }
        }

        override fun stopRecording() {
            pulling = false
            thread?.join()
        }
    }

    private fun header(config: AudioRecordConfig.Default, dataSize: Long): ByteArray {
        val channels = if (config.channel == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
        val bits = if (config.encoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16
        val blockAlign = channels * bits / 8
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((dataSize + HEADER_SIZE - 8).toInt()).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            .putInt(config.sampleRate).putInt(config.sampleRate * blockAlign)
            .putShort(blockAlign.toShort()).putShort(bits.toShort())
            .put("data".toByteArray()).putInt(dataSize.toInt())
            .array()
    }
}

/*
 * Creates the microphone source for recording as 16-bit mono PCM at 11025 Hz, the rate
 * AudioGenerate's pitch shift treats as its base.
 */
package com.solvirio.audioeffect.voicechanger.utils.helper

import android.media.AudioFormat
import android.media.MediaRecorder
import omrecorder.AudioRecordConfig
import omrecorder.PullableSource

object RecordHelper {

    fun mic(): PullableSource = PullableSource.Default(
        AudioRecordConfig.Default(
            MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.CHANNEL_IN_MONO, 11025
        )
    )
}

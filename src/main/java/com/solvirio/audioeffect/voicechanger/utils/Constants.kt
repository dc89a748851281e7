/*
 * Holds shared constants: app folder paths on external storage, a permission request code and an
 * Intent extra key.
 */
package com.solvirio.audioeffect.voicechanger.utils

import android.os.Environment

object Constants {
    object Path {
        /**
         * Read once, on first access to Path. The three folders below sit inside it.
         */
        private val FOLDER_APP =
            Environment.getExternalStorageDirectory().absolutePath + "/VoiceChanger"
        val FOLDER_RECORD = "$FOLDER_APP/Record"
        val FOLDER_MUSIC = "$FOLDER_APP/Music"
        val FOLDER_EFFECT = "$FOLDER_APP/Effect"
    }

    object Code {
        const val CODE_REQUEST_PERMISSTION = 111
    }

    object Extras {
        const val STRING_AUDIO_PATH = "STRING_AUDIO_PATH"
    }
}

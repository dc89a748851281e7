/*
 * Registers an audio file in MediaStore as a ringtone and makes it the device's default ringtone.
 * It first deletes any row for the same absolute path, then inserts a new row with the file's
 * title, size and MIME type. The URI returned by the insert goes to RingtoneManager.
 */
package com.solvirio.audioeffect.voicechanger.utils.helper

import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.provider.MediaStore
import java.io.File

object AudioHelper {

    // Set ringtone
    fun setRingTone(context: Context, path: String): Boolean {
        var isSet = true
        val src = File(path)
        val values = ContentValues()
        values.apply {
            put(MediaStore.MediaColumns.DATA, src.absolutePath)
            put(MediaStore.MediaColumns.TITLE, src.name)
            // The MIME type comes from FileHelper.getMimeType through the app's FileProvider and
            // may be null.
            put(MediaStore.MediaColumns.MIME_TYPE, FileHelper.getMimeType(context, path))
            put(MediaStore.Audio.Media.ARTIST, "None")
            put(MediaStore.MediaColumns.SIZE, src.length())
            put(MediaStore.Audio.Media.IS_RINGTONE, true)
            put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
            put(MediaStore.Audio.Media.IS_ALARM, false)
            put(MediaStore.Audio.Media.IS_MUSIC, false)
        }
        val uri = MediaStore.Audio.Media.getContentUriForPath(src.absolutePath)
        // Deleting by DATA path first stops repeated calls for one file from piling up duplicate
        // rows.
        context.contentResolver.delete(
            uri!!,
            MediaStore.MediaColumns.DATA + "=?",
            arrayOf(src.absolutePath)
        )

        val newUri = context.contentResolver.insert(uri, values)
        // A null URI means the insert failed. The method then returns false and does not change
        // the default ringtone.
        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_RINGTONE,
                newUri
            )
        } else
            isSet = false
        return isSet
    }
}

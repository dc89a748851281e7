package com.solvirio.audioeffect.voicechanger.utils.helper

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
object TimeHelper {
    private const val FORMAT_TIME = "mm:ss"
    // Durations are formatted in UTC so the local zone offset does not shift the minutes
    fun convertDurationToTime(duration: Int): String =
        SimpleDateFormat(FORMAT_TIME).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(duration.toLong()))
}

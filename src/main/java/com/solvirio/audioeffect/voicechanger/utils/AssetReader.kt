/*
 * Decodes an image from the app's assets into a Bitmap. The use block closes the asset stream even
 * if decoding throws.
 */
package com.solvirio.audioeffect.voicechanger.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

object AssetReader {
    @Throws(IOException::class)
    fun readBitmapFromAsset(context: Context, path: String): Bitmap {
        return context.assets.open(path).use { BitmapFactory.decodeStream(it) }
    }
}

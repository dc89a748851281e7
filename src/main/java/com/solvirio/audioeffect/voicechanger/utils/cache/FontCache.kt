/*
 * Loads a typeface from the app's fonts asset folder and keeps it in an in-memory map keyed by
 * file name, so later calls reuse it.
 */
package com.solvirio.audioeffect.voicechanger.utils.cache

import android.content.Context
import android.graphics.Typeface

object FontCache {
    private val fontCache = HashMap<String, Typeface>()
    fun getTypeface(fontName: String, context: Context): Typeface? {
        var typeFace = fontCache[fontName]
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(
                    context.assets, "fonts/$fontName"
                )
            } catch (e: Exception) {
                // A failed load is not cached, so every later call for that name retries the asset
                // read.
                return null
            }
            fontCache[fontName] = typeFace
        }
        return typeFace

    }
}

/*
 * An AppCompat edit text that sets its typeface, as it is created, to FontCache's typeface for
 * Bold.ttf, so layouts need not set a font.
 */
package com.solvirio.audioeffect.voicechanger.widgets.customs.edit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.solvirio.audioeffect.voicechanger.utils.cache.FontCache

class EditTextBold(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        typeface = FontCache.getTypeface("Bold.ttf", context)
    }
}

/*
 * An AppCompat text view that sets its typeface, as it is created, to FontCache's typeface for
 * Medium.ttf, so layouts using it need not set a font.
 */
package com.solvirio.audioeffect.voicechanger.widgets.customs.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.solvirio.audioeffect.voicechanger.utils.cache.FontCache

class TextViewMedium(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = FontCache.getTypeface("Medium.ttf", context)
    }
}

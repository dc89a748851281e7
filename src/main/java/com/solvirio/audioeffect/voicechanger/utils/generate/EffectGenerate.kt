/*
 * Builds the list of voice effects shown to the user, in a fixed order with Normal first. Each
 * entry pairs a localized label with an integer and two drawables, one plain and one with the
 * choose suffix. The integers use the same scale as the 11025 Hz recording rate, and Normal is
 * exactly 11025. If Ghost's 5000 were passed to AudioGenerate.exportAudioWithFrequency, the ratio
 * would be about 0.45, a slower and lower voice.
 */
package com.solvirio.audioeffect.voicechanger.utils.generate

import android.content.Context
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.models.EffectModel

object EffectGenerate {
    /**
     * A new list is made on every call, with labels resolved from the given context's string
     * resources.
     */
    fun generateListEffect(
        context: Context
    ): ArrayList<EffectModel> = arrayListOf(
        EffectModel(context.getString(R.string.normal), 11025,R.drawable.ic_voice_normal,R.drawable.ic_voice_normal_choose),
        EffectModel(context.getString(R.string.ghost),5000,R.drawable.ic_voice_ghost,R.drawable.ic_voice_ghost_choose),
        EffectModel(context.getString(R.string.happy),22050,R.drawable.ic_voice_happy,R.drawable.ic_voice_happy_choose),
        EffectModel(context.getString(R.string.robot),8500,R.drawable.ic_voice_robot,R.drawable.ic_voice_robot_choose),
        EffectModel(context.getString(R.string.slow),6050,R.drawable.ic_voice_slow,R.drawable.ic_voice_slow_choose),
        EffectModel(context.getString(R.string.bee),41000,R.drawable.ic_voice_bee,R.drawable.ic_voice_bee_choose),
        EffectModel(context.getString(R.string.elephant),30000,R.drawable.ic_voice_elephant,R.drawable.ic_voice_elephant_choose),
        EffectModel(context.getString(R.string.chipmunk),16000,R.drawable.ic_voice_chipmunk,R.drawable.ic_voice_chipmunk_choose),
        EffectModel(context.getString(R.string.baby),20000,R.drawable.ic_voice_baby,R.drawable.ic_voice_baby_choose)
    )
}

package com.solvirio.audioeffect.voicechanger.widgets.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object AnimationUtils {
    fun getRotationAnimation(view: View, fromAngle: Float, toAngle: Float, duration: Long):
            ObjectAnimator {
        // Values run from fromAngle to toAngle, in that order; the caller must start the returned
        // animator.
        val rotationAnimator = ObjectAnimator.ofFloat(
            view,
            "rotation",
            fromAngle,
            toAngle
        ).setDuration(duration)
        rotationAnimator.repeatCount = ValueAnimator.INFINITE
        // Constant speed keeps repeated loops joined, with no easing pause at each restart.
        rotationAnimator.interpolator = LinearInterpolator()
        return rotationAnimator
    }
}

// Stand-in for the bar visualizer view, which no registry here serves: captures the waveform of an
// audio session through android.media.audiofx.Visualizer and draws it as bars.
package com.gauravk.audiovisualizer.visualizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.audiofx.Visualizer
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class BarVisualizer(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    private var visualizer: Visualizer? = null
    private var waveform: ByteArray? = null

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setPlayer(audioSessionId: Int) {
        visualizer?.release()
        visualizer = Visualizer(audioSessionId).apply {
            captureSize = CAPTURE_SIZE
            setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {
                    waveform = bytes
                    invalidate()
                }

                override fun onFftDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {}
            }, CAPTURE_RATE, true, false)
            enabled = true
        }
    }

    override fun onDetachedFromWindow() {
        visualizer?.release()
        visualizer = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val bytes = waveform ?: return
        val barWidth = width.toFloat() / BARS
        for (bar in 0 until BARS) {
            // 8-bit unsigned samples centred on 128
            val sample = abs((bytes[bar * bytes.size / BARS].toInt() and 0xFF) - 128) / 128f
            val top = height * (1 - sample)
            canvas.drawRect(bar * barWidth + 1, top, (bar + 1) * barWidth - 1, height.toFloat(), paint)
        }
    }

    companion object {
        private const val BARS = 32
        private const val CAPTURE_SIZE = 256
        /** Captures a second, in millihertz; within every device's maximum of 20 Hz. */
        private const val CAPTURE_RATE = 10000
    }
}

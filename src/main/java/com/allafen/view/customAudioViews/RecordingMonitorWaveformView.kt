/*
 * Draws a live waveform of recording levels as vertical strokes mirrored around the view's
 * vertical center. Each call to addSample scales a raw sample to pixels and adds it to a bounded
 * queue, and onDraw paints the queue with the newest point at the right edge. onMeasure sets the
 * width, the half-height range and the center that both scaling and drawing use, so samples added
 * before the first measure scale to zero. After measuring, onLayout calls rescaleSamples once to
 * build percentile-normalized levels, but drawWaveform reads only the amplitude queue.
 */
package com.allafen.view.customAudioViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.allafen.R
import java.util.LinkedList

class RecordingMonitorWaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var amplitudes: MutableList<Int>

    private var centerY = 0
    private var height = 0

    private val emptySamples = intArrayOf()

    private var levelsReady = false
    private var measured = false
    private lateinit var paint: Paint
    private var sampleCount: Long = 0

    private var samples: IntArray? = null
    private var scaledLevels: IntArray? = null
    private var spacing: Float
    private var amplitudeRange = 0

    private var width = 0

    private var offset: Float = DEFAULT_BAR_OFFSET.toFloat()


    init {
        paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = Dimens.dpToPx(1.2f)
        paint.isAntiAlias = true
        paint.color = context.resources.getColor(R.color.v2_active_icon)

        amplitudes = LinkedList()
        spacing = DEFAULT_STEP
        resetState()
    }

    fun addSample(sample: Int) {
        // Negative samples are clamped to zero before scaling.
        val clamped = Math.max(sample, 0)
        sampleCount++
        amplitudes.add(scaleAmplitude(clamped.toDouble()))
        // Keep only as many points as fit in the view width
        val newHeight = Dimens.pxToDp(width)
        // Drawing steps one dp per point, so capping the count at the width in dp makes the trace
        // span about the view's width. Only the oldest point is removed per call, so a larger
        // excess drains over later calls.
        if (amplitudes.size > newHeight) {
            amplitudes.removeAt(0)
        }
        invalidate()
    }

    /**
     * Maps a batch of samples to pixel heights in three steps: it reduces the batch to 0..255,
     * trims outliers using a histogram, and applies a squared curve.
     */
    fun rescaleSamples(samples: IntArray) {

        val sampleSize = samples.size
        var maxAmp = 1.0
        run {
            var i = 0
            while (i < sampleSize) {
                if (samples[i] > maxAmp) {
                    maxAmp = samples[i].toDouble()
                }
                i++
            }
        }
        // A peak above 255 turns maxAmp into a factor that maps the peak to 255. For example, a
        // peak of 1020 gives 0.25. Smaller peaks are used unscaled.
        if (maxAmp > 255) {
            maxAmp = (255) / maxAmp
        } else {
            maxAmp = 1.0
        }
        val histogram = IntArray(256)
        var max = 0.0
        run {
            var i = 0
            while (i < samples.size) {
                var n = (samples[i] * maxAmp).toInt()
                if (n < 0) {
                    n = 0
                }
                if (n > 255) {
                    n = 255
                }
                val nb = n.toDouble()
                if (nb > max) {
                    max = nb
                }
                histogram[n]++
                i++
            }
        }
        var start = 0.0
        var count = 0

        // Ignore the lowest 5% of the histogram
        while (start < 255 && count < sampleSize / 20) {
            // With 1000 samples, start advances until at least 50 samples are counted. With fewer
            // than 20 samples the limit is 0 and no trimming happens.
            count += histogram[start.toInt()]
            start++
        }
        var end = max
        count = 0

        // Ignore the highest 1% of the histogram
        while (end > 2 && count < sampleSize / 100) {
            count += histogram[end.toInt()]
            end--
        }
        val scaledSamples = DoubleArray(sampleSize)
        var range = end - start

        // Don't divide by 0
        if (range <= 0) {
            range = 1.0
        }
        var i = 0
        while (i < scaledSamples.size) {
            // Normalizes to 0..1 between the trimmed bounds, and the square below lowers mid
            // values. For example, 0.5 becomes 0.25.
            var value = (samples[i] * maxAmp - start) / range
            if (value < 0) {
                value = 0.0
            }
            if (value > 1) {
                value = 1.0
            }
            val nonlinearValue = value * value // Use a squared curve
            scaledSamples[i] = nonlinearValue
            i++
        }
        // Levels reach at most the half-height minus the spacing minus 1 px.
        val paddedRange = amplitudeRange - spacing.toInt() - 1
        scaledLevels = IntArray(sampleSize)
        i = 0
        while (i < sampleSize) {
            scaledLevels?.set(i, (scaledSamples[i] * paddedRange).toInt())
            i++
        }
        levelsReady = true
    }

    fun scaleAmplitude(amplitude: Double): Int {
        var value = amplitude
        // Maps the 16-bit full scale to the half-height. For example, with a height of 200 the
        // range is 100, so a sample of 16383 becomes about 49 px.
        value *= amplitudeRange / Short.MAX_VALUE.toFloat()
        return value.toInt()
    }

    fun drawWaveform(canvas: Canvas) {
        if (amplitudes.size > 0) {
            val pointCount = amplitudes.size
            val pointStep = Dimens.dpToPx(1)
            var index = 0
            val lineData = FloatArray(pointCount * 4)
            if (pointCount > 0) {
                var i = 0
                while (i < pointCount) {
                    // Point i sits i dp left of the right edge and reads the queue from newest to
                    // oldest. Each stroke reaches 1 px past the amplitude on both sides, so a zero
                    // amplitude still draws a 2 px line.
                    lineData[index++] = (width - i * pointStep).toFloat()
                    lineData[index++] = (centerY + amplitudes[amplitudes.size - 1 - i] + 1).toFloat()
                    lineData[index++] = (width - i * pointStep).toFloat()
                    lineData[index++] = (centerY - amplitudes[amplitudes.size - 1 - i] - 1).toFloat()
                    i++
                }
            }
            // The count passed here is the number of floats written, four per line.
            canvas.drawLines(lineData, 0, index, paint)
        }
    }

    fun resetState() {
        isFocusable = false
        levelsReady = false
        offset = Dimens.dpToPx(25f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (scaledLevels != null || amplitudes.size != 0) {

            drawWaveform(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The rescale runs once after measuring, until resetState clears levelsReady. With no
        // sample array set, the empty array yields no levels.
        if (measured && !levelsReady) {
            if (samples != null) {
                rescaleSamples(samples!!)
            }
            if (samples == null) {
                rescaleSamples(emptySamples)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!measured) {
            measured = true
        }

        width = MeasureSpec.getSize(widthMeasureSpec)

        height = MeasureSpec.getSize(heightMeasureSpec)
        // Amplitudes extend both up and down from the center, so each side gets half the height.
        amplitudeRange = height / 2
        centerY = height / 2
        val newWidth = View.resolveSize(width, widthMeasureSpec)
        setMeasuredDimension(newWidth, heightMeasureSpec)
    }

    companion object {

        private val DEFAULT_BAR_OFFSET = Dimens.dpToPx(25f).toInt()
        private val DEFAULT_STEP = Dimens.dpToPx(6)
    }
}

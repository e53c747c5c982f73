/*
 * A focusable View draws one corner bracket of an audio crop selection and passes touch, focus and
 * D-pad input to a Listener, which does any actual moving. startMarker picks the shape: bottom and
 * left edges for the start marker, top and right edges for the end marker. Held D-pad arrows
 * report step sizes that grow with keyRepeatCount, and any key release resets that count and
 * notifies the listener.
 */
package com.allafen.view.customAudioViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.allafen.R
import com.allafen.util.view.Palette

/**
 * Draggable marker for the start or end of an audio crop selection.
 */
class AudioCropMarkerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Chooses which pair of edges onDraw fills.
     */
    var startMarker: Boolean = false

    private val paint = Paint().apply {
        isAntiAlias = false
        color = Palette.V2_PURPLE
    }

    /**
     * Counts onKeyDown calls for any key since the last key release, and sets the step size.
     */
    var keyRepeatCount = 0
    var listener: Listener? = null

    /**
     * Bar thickness in pixels from the dimension resource, used for every drawn edge.
     */
    val lineWidth: Float

    init {
        isFocusable = true

        lineWidth = resources.getDimension(R.dimen.audio_crop_line_width)
    }

    interface Listener {
        fun onMarkerPressed(view: AudioCropMarkerView, x: Float)
        fun onMarkerReleased(view: AudioCropMarkerView)
        fun onMarkerFocused(view: AudioCropMarkerView)
        fun onMarkerMovedLeft(view: AudioCropMarkerView, deltaPixels: Int)
        fun onMarkerMovedRight(view: AudioCropMarkerView, deltaPixels: Int)
        fun onMarkerDragged(view: AudioCropMarkerView, x: Float)
        fun onMarkerClicked(marker: AudioCropMarkerView)
        fun onKeyReleased()
        fun onDrawn()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The listener is told before the bars are drawn, on each draw pass.
        listener?.onDrawn()

        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        if (startMarker) {
            canvas.drawRect(0f, height - lineWidth, width, height, paint)  // bottom
            canvas.drawRect(0f, 0f, lineWidth, height, paint)             // left
        } else {
            canvas.drawRect(0f, 0f, width, lineWidth, paint)                    // top
            canvas.drawRect(width - lineWidth, 0f, width, height, paint)        // right
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Gaining focus is reported to the listener before the framework handles the change.
        if (gainFocus)
            listener?.onMarkerFocused(this)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        keyRepeatCount++
        val deltaPixels = Math.sqrt((1f + (keyRepeatCount / 2)).toDouble()).toInt()
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                listener?.onMarkerClicked(this)
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                listener?.onMarkerMovedLeft(this, deltaPixels)
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                listener?.onMarkerMovedRight(this, deltaPixels)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        keyRepeatCount = 0
        listener?.onKeyReleased()
        return super.onKeyUp(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                requestFocus()
                // rawX is in screen coordinates, so reported positions do not depend on where this
                // view currently sits.
                listener?.onMarkerPressed(this, event.rawX)
            }
            MotionEvent.ACTION_MOVE -> listener?.onMarkerDragged(this, event.rawX)
            MotionEvent.ACTION_UP -> listener?.onMarkerReleased(this)
        }
        // Consuming every event, including unhandled ones, keeps the rest of the gesture,
        // including MOVE and UP, coming to this view.
        return true
    }

}

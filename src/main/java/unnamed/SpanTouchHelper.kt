package unnamed

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

object SpanTouchHelper {

    /**
     * Makes the clickable spans of the text last applied work inside a TextView that has its own click:
     * a touch that lands on a span goes to the span (on release), any other touch to the view.
     */
    class TouchListener : View.OnTouchListener {
        private var text: Spannable? = null

        fun apply(text: Spannable) {
            this.text = text
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val view = v as? TextView ?: return false
            val spans = text ?: return false
            val layout = view.layout ?: return false
            if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_UP) return false
            val x = event.x.toInt() - view.totalPaddingLeft + view.scrollX
            val y = event.y.toInt() - view.totalPaddingTop + view.scrollY
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val span = spans.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull() ?: return false
            if (event.action == MotionEvent.ACTION_UP) span.onClick(view)
            return true
        }
    }
}

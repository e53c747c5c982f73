/*
 * Shows a blocking progress dialog. Builder stores a string resource id in the fragment's
 * arguments, and onCreateDialog reads that id back to show a spinner and the message inside an
 * AlertDialog.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A modal that shows a spinner and a message while the app works; it can't be cancelled. */
class LoadingModal : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set through the fragment, so back presses and touches outside leave the dialog up.
        isCancelable = false
        val context = requireContext()
        val content = LinearLayout(context).apply {
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { setText(requireArguments().getInt(KEY_MESSAGE)) })
        }
        return AlertDialog.Builder(context).setView(content).create()
    }

    class Builder {
        private var message = 0

        fun setMessage(@StringRes message: Int) = apply { this.message = message }

        /**
         * The id goes into the arguments bundle, which the fragment keeps when it is recreated, so
         * onCreateDialog can read it again then.
         */
        fun build() = LoadingModal().apply { arguments = Bundle().apply { putInt(KEY_MESSAGE, message) } }
    }

    private companion object {
        const val KEY_MESSAGE = "message"
    }
}

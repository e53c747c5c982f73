package unnamed

import android.util.Patterns

object EmailValidator {
    /** Whether the text has the form of an email address. */
    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

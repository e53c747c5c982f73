/*
 * Null-tolerant blank and empty checks for Java callers.
 */
package unnamed

object StringUtils {

    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()

    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}

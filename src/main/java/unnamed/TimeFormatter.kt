package unnamed

import java.util.Locale

object TimeFormatter {
    /** How close to the end a position counts as the end of the episode. */
    private const val NEAR_END_MS = 10_000L

    /** 65000 gives "1:05", 3725000 gives "1:02:05". */
    @JvmStatic
    fun formatPosition(position: Long, duration: Long): String = format(position.coerceIn(0, maxOf(duration, 0)))

    /** The time left, with a leading minus: "-4:55". */
    @JvmStatic
    fun formatRemaining(position: Long, duration: Long): String = "-" + format(maxOf(duration - maxOf(position, 0), 0))

    /** 1.5 gives "1.5x", 1 gives "1x". */
    @JvmStatic
    fun formatSpeed(speed: Float): String {
        val text = String.format(Locale.US, "%.2f", speed).trimEnd('0').trimEnd('.')
        return "${text}x"
    }

    /** False while the duration is unknown (zero or less). */
    @JvmStatic
    fun isNearEnd(duration: Long, position: Long): Boolean = duration > 0 && position >= duration - NEAR_END_MS

    /** "12:34" gives 754000 and "1:02:03" gives 3723000; anything else gives -1. */
    @JvmStatic
    fun parseTimestamp(timestamp: String): Long {
        val parts = timestamp.split(":")
        if (parts.size !in 2..3) return -1
        var seconds = 0L
        for (part in parts) {
            val value = part.toLongOrNull() ?: return -1
            seconds = seconds * 60 + value
        }
        return seconds * 1000
    }

    private fun format(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }
}

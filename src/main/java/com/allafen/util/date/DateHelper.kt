package com.allafen.util.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as the backend writes them (ISO-8601, UTC) and as the screens show them. */
object DateHelper {
    /** How a date is shown to the user. */
    const val DATE_FORMAT = "MMM d, yyyy"

    private val serverPatterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")

    /** The format the backend reads and writes dates in. */
    fun getDateFormat() = SimpleDateFormat(serverPatterns[1], Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** The date that the backend wrote, or null when there is none or it can't be read. */
    fun parse(value: String?): Date? {
        if (value.isNullOrBlank()) return null
        for (pattern in serverPatterns) {
            try {
                return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return null
    }

    fun parseDate(value: String?) = parse(value)

    /** The backend's date shown in [pattern]; empty when it can't be read. */
    fun formatDate(value: String?, pattern: String): String =
        parse(value)?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: ""
}

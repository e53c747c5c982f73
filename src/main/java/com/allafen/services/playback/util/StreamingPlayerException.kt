/*
 * Base unchecked exception type for streaming playback failures, open for subclassing.
 */
package com.allafen.services.playback.util

open class StreamingPlayerException : IllegalStateException()

/*
 * Lists the states the recorder reports through its listener.
 */
package com.allafen.util.audio.record

enum class RecordingState
{
    RECORDING,
    PAUSED,
    STOPPED;
}

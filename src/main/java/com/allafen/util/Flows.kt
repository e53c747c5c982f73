package com.allafen.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** The first value of the flow: the one result that each repo flow emits. */
suspend fun <T> Flow<T>.await(): T = first()

/*
 * Shares one lazily built Moshi instance across the data helpers.
 */
package com.allafen.util.data

import com.squareup.moshi.Moshi

object MoshiHelper {
    val moshi: Moshi by lazy {
        Moshi.Builder().build()
    }
}

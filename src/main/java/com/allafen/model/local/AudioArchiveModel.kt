/*
 * Holds one locally archived audio recording, and Moshi generates its JSON adapter. Every field
 * except archiveId is an optional string, and the nested enums list the string codes kept in
 * status and type.
 */
package com.allafen.model.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioArchiveModel(
        val archiveId: Int = 0,
        val title: String? = null,
        val description: String? = null,
        val createDate: String? = null,
        val file: String? = null,
        val type: String? = null,
        val image: String? = null,
        val status: String? = null,
        val commaTags: String? = null,
        val timeInSecond: String? = null,
        val listenerCommentId: String? = null,
        val generalChecked: String? = null,
        val episodeId: String? = null
) {
    companion object {
        /**
         * Codes stored in status: "0" means not yet uploaded, "1" means uploaded and "-1" means a
         * generic error.
         */
        enum class Status(val value: String) {
            NOT_UPLOADED("0"), UPLOADED("1"), ERROR_GENERIC("-1");
        }

        enum class Type(val value: String) {
            COMMENT("Voice Comment"),
            MESSAGE("Message"),
            PODCAST("Podcasts for Admin");
        }
    }
}

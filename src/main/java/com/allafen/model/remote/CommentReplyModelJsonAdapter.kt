/*
 * Converts CommentReplyModel to and from JSON using the same key names as its @Json annotations,
 * with three delegate adapters taken from Moshi. fromJson records the keys it has seen in a bit
 * mask, then either calls the constructor directly or, if any key was missing, calls a cached
 * reflective constructor that applies the data class defaults. toJson writes all seven keys in
 * declaration order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Moshi adapter for [CommentReplyModel].
 */
class CommentReplyModelJsonAdapter(moshi: Moshi) : JsonAdapter<CommentReplyModel>() {
    /**
     * The order here must match both the when branches and the constructor parameter order,
     * because each branch index is also the mask bit that branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "user_id", "listener_comment_id", "comment",
        "created_at", "updated_at", "email"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * Shared by user_id and listener_comment_id; stringAdapter likewise serves the four string
     * keys.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "userId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "comment")

    /**
     * The reflective constructor is cached after the first object that lacks a key and is reused
     * by later calls; volatile so the cached value is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<CommentReplyModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CommentReplyModel)"

    override fun fromJson(reader: JsonReader): CommentReplyModel {
        // If id is absent, this 0L is ignored and the declared default of -1 is used, because bit
        // 0 stays set.
        var id: Long = 0L
        var userId: Long? = null
        var listenerCommentId: Long? = null
        var comment: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var email: String? = null

        reader.beginObject()
        // Each field read clears its bit; bits still set make the synthetic constructor use defaults
        var mask = -1
        // Unknown keys make selectName return -1 and are skipped along with their values; a
        // duplicate key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and -0x2
                }
                1 -> {
                    userId = nullableLongAdapter.fromJson(reader)
                    mask = mask and -0x3
                }
                2 -> {
                    listenerCommentId = nullableLongAdapter.fromJson(reader)
                    mask = mask and -0x5
                }
                3 -> {
                    comment = stringAdapter.fromJson(reader)
                    mask = mask and -0x9
                }
                4 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    mask = mask and -0x11
                }
                5 -> {
                    updatedAt = stringAdapter.fromJson(reader)
                    mask = mask and -0x21
                }
                6 -> {
                    email = stringAdapter.fromJson(reader)
                    mask = mask and -0x41
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -0x80 is 0xFFFFFF80, with all seven low bits cleared. For example, {"comment":"hi"}
        // clears only bit 3, giving -0x9, so the reflective path builds a reply whose id is -1,
        // whose comment is "hi" and whose other fields are null. The mask and a null
        // DefaultConstructorMarker go last so that each set bit selects that parameter's default.
        return if (mask == -0x80) {
            CommentReplyModel(id, userId, listenerCommentId, comment, createdAt, updatedAt, email)
        } else {
            (constructorRef ?: CommentReplyModel::class.java.getDeclaredConstructor(
                java.lang.Long.TYPE, java.lang.Long::class.java,
                java.lang.Long::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Integer.TYPE, DefaultConstructorMarker::class.java
            ).also { constructorRef = it }).newInstance(
                id, userId, listenerCommentId, comment, createdAt, updatedAt, email,
                mask, null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null; all seven properties are written,
     * and null ones appear only if the writer's serializeNulls setting allows it.
     */
    override fun toJson(writer: JsonWriter, value: CommentReplyModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); longAdapter.toJson(writer, value.id)
        writer.name("user_id"); nullableLongAdapter.toJson(writer, value.userId)
        writer.name("listener_comment_id"); nullableLongAdapter.toJson(writer, value.listenerCommentId)
        writer.name("comment"); stringAdapter.toJson(writer, value.comment)
        writer.name("created_at"); stringAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at"); stringAdapter.toJson(writer, value.updatedAt)
        writer.name("email"); stringAdapter.toJson(writer, value.email)
        writer.endObject()
    }
}

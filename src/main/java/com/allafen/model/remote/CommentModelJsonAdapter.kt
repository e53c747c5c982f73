/*
 * Converts CommentModel to and from JSON objects with the twelve snake_case keys listed in
 * options, handing each value to one of six adapters taken from the Moshi instance. fromJson reads
 * the keys in any order, keeps the latest value for each key in a local, and records which keys
 * were seen in a bit mask. That mask then picks between calling the constructor directly and
 * calling a cached reflective constructor that fills unseen properties from their defaults. toJson
 * writes all twelve keys back in a fixed order, reusing the same adapters.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Moshi adapter for [CommentModel].
 */
class CommentModelJsonAdapter(moshi: Moshi) : JsonAdapter<CommentModel>() {
    /**
     * The position of each name here is the index selectName returns, so it fixes both the branch
     * in fromJson and the mask bit that branch clears; reordering names without changing both
     * breaks decoding.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "rating", "comment", "time_stamp", "user_id", "podcast_id",
        "created_at", "updated_at", "organization_id", "email",
        "audio_comment", "comment_replies"
    )
    /**
     * A primitive long adapter, used only for id; the three nullable ids share nullableLongAdapter
     * instead.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * rating is read as an untyped value, so it takes whatever Moshi's Object adapter produces,
     * such as a Double for a number, a map for an object or a list for an array.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "rating")
    /**
     * One String adapter serves comment, time_stamp, created_at, updated_at and email.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "comment")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "userId")
    private val audioCommentAdapter: JsonAdapter<AudioCommentModel> = moshi.adapter(AudioCommentModel::class.java, emptySet(), "audio_comment")
    /**
     * Built from the parameterized type List<CommentReplyModel>, so each array element is decoded
     * by the adapter Moshi supplies for CommentReplyModel.
     */
    private val commentRepliesAdapter: JsonAdapter<List<CommentReplyModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, CommentReplyModel::class.java), emptySet(), "commentReplies"
    )

    /**
     * Filled on the first fromJson call that misses a key and reused afterwards; volatile so a
     * constructor cached by one thread is visible to others, while threads racing here may each
     * perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CommentModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CommentModel)"

    /**
     * A key that is present clears its bit whatever value it carries, and that value is passed on;
     * an absent key leaves its bit set so the constructor default applies instead. id is the only
     * field checked for null here, through Util.unexpectedNull. A repeated key overwrites the
     * earlier value.
     */
    override fun fromJson(reader: JsonReader): CommentModel {
        // 0L is only a placeholder: if id never appears, its mask bit stays set and the
        // default-filling constructor uses the declared default instead of this value.
        var id: Long = 0L
        var rating: Any? = null
        var comment: String? = null
        var timeStamp: String? = null
        var userId: Long? = null
        var podcastId: Long? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var organizationId: Long? = null
        var email: String? = null
        var audioComment: AudioCommentModel? = null
        var commentReplies: List<CommentReplyModel>? = null

        reader.beginObject()
        // Each field read clears its bit; bits still set make the synthetic constructor use defaults
        var mask = -1
        // Unknown keys make selectName return -1, and both the name and the value are skipped,
        // leaving the mask untouched.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // -0x2 is ~1 and clears bit 0; each later branch clears the next bit (-0x3
                    // clears bit 1, -0x5 clears bit 2, and so on), so bit i matches the i-th
                    // constructor argument.
                    mask = mask and -0x2
                }
                1 -> {
                    rating = anyAdapter.fromJson(reader)
                    mask = mask and -0x3
                }
                2 -> {
                    comment = stringAdapter.fromJson(reader)
                    mask = mask and -0x5
                }
                3 -> {
                    timeStamp = stringAdapter.fromJson(reader)
                    mask = mask and -0x9
                }
                4 -> {
                    userId = nullableLongAdapter.fromJson(reader)
                    mask = mask and -0x11
                }
                5 -> {
                    podcastId = nullableLongAdapter.fromJson(reader)
                    mask = mask and -0x21
                }
                6 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    mask = mask and -0x41
                }
                7 -> {
                    updatedAt = stringAdapter.fromJson(reader)
                    mask = mask and -0x81
                }
                8 -> {
                    organizationId = nullableLongAdapter.fromJson(reader)
                    mask = mask and -0x101
                }
                9 -> {
                    email = stringAdapter.fromJson(reader)
                    mask = mask and -0x201
                }
                10 -> {
                    audioComment = audioCommentAdapter.fromJson(reader)
                    mask = mask and -0x401
                }
                11 -> {
                    commentReplies = commentRepliesAdapter.fromJson(reader)
                    // -0x801 clears bit 11, the last of the twelve.
                    mask = mask and -0x801
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // When all twelve keys were seen, the low twelve bits are clear and mask is -0x1000
        // (0xFFFFF000). For example, an object with only id and comment gives -1 and -0x2 and -0x5
        // = -0x6, so bits 1 and 3 to 11 remain set and the else branch runs. That branch looks up,
        // once, the constructor that takes the twelve values plus an int mask and a
        // DefaultConstructorMarker, and passes mask and null so that Kotlin uses each parameter's
        // default wherever its bit is set.
        return if (mask == -0x1000) {
            CommentModel(
                id, rating, comment, timeStamp, userId, podcastId,
                createdAt, updatedAt, organizationId, email,
                audioComment, commentReplies
            )
        } else {
            (constructorRef ?: CommentModel::class.java.getDeclaredConstructor(
                java.lang.Long.TYPE, Any::class.java, String::class.java,
                String::class.java, java.lang.Long::class.java, java.lang.Long::class.java,
                String::class.java, String::class.java, java.lang.Long::class.java,
                String::class.java, AudioCommentModel::class.java, List::class.java,
                Integer.TYPE, DefaultConstructorMarker::class.java
            ).also { constructorRef = it }).newInstance(
                id, rating, comment, timeStamp, userId, podcastId,
                createdAt, updatedAt, organizationId, email,
                audioComment, commentReplies, mask, null
            )
        }
    }

    /**
     * A null value throws rather than being written as JSON null; callers that need null go
     * through nullSafe(), as the message says. Each property is written under the same key
     * fromJson reads, and whether null properties appear in the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: CommentModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); longAdapter.toJson(writer, value.id)
        writer.name("rating"); anyAdapter.toJson(writer, value.rating)
        writer.name("comment"); stringAdapter.toJson(writer, value.comment)
        writer.name("time_stamp"); stringAdapter.toJson(writer, value.timeStamp)
        writer.name("user_id"); nullableLongAdapter.toJson(writer, value.userId)
        writer.name("podcast_id"); nullableLongAdapter.toJson(writer, value.podcastId)
        writer.name("created_at"); stringAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at"); stringAdapter.toJson(writer, value.updatedAt)
        writer.name("organization_id"); nullableLongAdapter.toJson(writer, value.organizationId)
        writer.name("email"); stringAdapter.toJson(writer, value.email)
        writer.name("audio_comment"); audioCommentAdapter.toJson(writer, value.audio_comment)
        writer.name("comment_replies"); commentRepliesAdapter.toJson(writer, value.commentReplies)
        writer.endObject()
    }
}

/*
 * Reads and writes one EpisodeModel as a JSON object field by field, without reflecting over its
 * properties. fromJson matches each key against options by position, decodes it with a delegate
 * adapter built once in the constructor, and clears that key's bit in mask; unknown keys are
 * skipped. When the object ends, mask decides the next step. If all 19 keys appeared, it calls the
 * primary constructor directly. Otherwise it makes a cached reflective call to the constructor
 * that fills defaults, so absent keys take the data class defaults. toJson writes all 19 keys with
 * the same names and in the same order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.allafen.model.remote.shared.ImageData
import java.lang.reflect.Constructor

class EpisodeModelJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "description", "duration_in_seconds", "image", "audio",
        "comments_count", "completion_status", "tag_users_email", "tag_users",
        "created_at", "published_on", "expired_on", "public_url", "user_id",
        "organization_id", "organization_group_id", "organization",
        "durationOverrideInMs"
    )
    
    /**
     * Fetched once when the adapter is built and reused for every read and write; the last
     * argument only labels the property in Moshi's error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val imageDataAdapter: JsonAdapter<ImageData?> = moshi.adapter(ImageData::class.java, emptySet(), "_image")
    private val audioDataAdapter: JsonAdapter<AudioData?> = moshi.adapter(AudioData::class.java, emptySet(), "_audio")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "commentsCount")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "_completionStatus")
    private val listOfLongAdapter: JsonAdapter<List<Long>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
        emptySet(),
        "taggedUsers"
    )
    /**
     * Uses the boxed Long type so that user_id, organization_id and organization_group_id can hold
     * null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "userId")
    private val organizationDataAdapter: JsonAdapter<OrganizationData?> = moshi.adapter(OrganizationData::class.java, emptySet(), "organization")
    
    @Volatile
    private var constructorRef: Constructor<EpisodeModel>? = null
    
    override fun fromJson(reader: JsonReader): EpisodeModel {
        // These starting values are placeholders. A value is used only when its bit was cleared;
        // otherwise the constructor ignores it and applies the declared default, so this 0L never
        // replaces the -1 default of id.
        var id: Long = 0L
        var name: String? = null
        var description: String? = null
        var durationInSeconds: Long = 0L
        var image: ImageData? = null
        var audio: AudioData? = null
        var commentsCount: Int = 0
        var completionStatus: String? = null
        var taggedUserEmails: String? = null
        var taggedUsers: List<Long>? = null
        var createdAt: String? = null
        var publishedOn: String? = null
        var expiredOn: String? = null
        var publicUrl: String? = null
        var userId: Long? = null
        var organizationId: Long? = null
        var organizationGroupId: Long? = null
        var organization: OrganizationData? = null
        var durationOverrideInMs: Long = 0L
        // All bits set means every field is still absent; bit n belongs to options index n.
        var mask: Int = -1
        
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value must be consumed to keep the reader in step for
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null property ends parsing with an exception that
                    // names both the property and the key, instead of storing a placeholder.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // A repeated key overwrites the earlier value and clears the same bit again.
                    mask = mask and 1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    durationInSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationInSeconds", "duration_in_seconds", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    // Nullable keys clear their bit even when the value is null, so an explicit
                    // null is kept as given.
                    image = imageDataAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    audio = audioDataAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    commentsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentsCount", "comments_count", reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    completionStatus = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    taggedUserEmails = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    taggedUsers = listOfLongAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    publishedOn = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }
                12 -> {
                    expiredOn = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                13 -> {
                    publicUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }
                14 -> {
                    // An explicit null gives null here, while an absent user_id falls back to the
                    // declared -1.
                    userId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 16384.inv()
                }
                15 -> {
                    organizationId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 32768.inv()
                }
                16 -> {
                    organizationGroupId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 65536.inv()
                }
                17 -> {
                    organization = organizationDataAdapter.fromJson(reader)
                    mask = mask and 131072.inv()
                }
                18 -> {
                    durationOverrideInMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationOverrideInMs", "durationOverrideInMs", reader)
                    mask = mask and 262144.inv()
                }
            }
        }
        reader.endObject()
        
        // 0xfff80000 is -1 with the low 19 bits cleared, which is the state after every key from 0
        // to 18 was seen; any other value means at least one default is needed.
        return if (mask == 0xfff80000.toInt()) {
            // The casts on name and description hold because their bits are cleared only after a
            // non-null value was assigned.
            EpisodeModel(
                id = id,
                name = name as String,
                description = description as String,
                durationInSeconds = durationInSeconds,
                _image = image,
                _audio = audio,
                commentsCount = commentsCount,
                _completionStatus = completionStatus,
                taggedUserEmails = taggedUserEmails,
                taggedUsers = taggedUsers,
                createdAt = createdAt,
                publishedOn = publishedOn,
                expiresOn = expiredOn,
                publicUrl = publicUrl,
                userId = userId,
                organizationId = organizationId,
                organizationGroupId = organizationGroupId,
                organization = organization,
                durationOverrideInMs = durationOverrideInMs
            )
        } else {
            // The parameter list mirrors the property order, followed by an Int bit mask and the
            // marker type, which is the shape of the Kotlin constructor that applies default
            // arguments. A mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef ?: EpisodeModel::class.java.getDeclaredConstructor(
                Long::class.java, String::class.java, String::class.java, Long::class.java,
                ImageData::class.java, AudioData::class.java, Int::class.java, String::class.java,
                String::class.java, List::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Long::class.javaObjectType,
                Long::class.javaObjectType, Long::class.javaObjectType, OrganizationData::class.java,
                Long::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            
            // For example, a body with only "id" and "name" leaves mask at 0xFFFFFFFC. Bits 2 to
            // 18 stay set, so every other property takes its declared default, for example -1 for
            // durationInSeconds rather than the local 0L. The trailing null fills the marker slot.
            constructor.newInstance(
                id, name, description, durationInSeconds, image, audio, commentsCount,
                completionStatus, taggedUserEmails, taggedUsers, createdAt, publishedOn,
                expiredOn, publicUrl, userId, organizationId, organizationGroupId,
                organization, durationOverrideInMs, mask, null
            )
        }
    }
    
    override fun toJson(writer: JsonWriter, value_: EpisodeModel?) {
        // A null value throws here; callers that need null output must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Key names and order match options, so output fed back to fromJson clears every bit and
        // takes the direct constructor path.
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("duration_in_seconds")
        longAdapter.toJson(writer, value_.durationInSeconds)
        writer.name("image")
        imageDataAdapter.toJson(writer, value_._image)
        writer.name("audio")
        audioDataAdapter.toJson(writer, value_._audio)
        writer.name("comments_count")
        intAdapter.toJson(writer, value_.commentsCount)
        writer.name("completion_status")
        nullableStringAdapter.toJson(writer, value_._completionStatus)
        writer.name("tag_users_email")
        nullableStringAdapter.toJson(writer, value_.taggedUserEmails)
        writer.name("tag_users")
        listOfLongAdapter.toJson(writer, value_.taggedUsers)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("published_on")
        nullableStringAdapter.toJson(writer, value_.publishedOn)
        writer.name("expired_on")
        nullableStringAdapter.toJson(writer, value_.expiresOn)
        writer.name("public_url")
        nullableStringAdapter.toJson(writer, value_.publicUrl)
        writer.name("user_id")
        nullableLongAdapter.toJson(writer, value_.userId)
        writer.name("organization_id")
        nullableLongAdapter.toJson(writer, value_.organizationId)
        writer.name("organization_group_id")
        nullableLongAdapter.toJson(writer, value_.organizationGroupId)
        writer.name("organization")
        organizationDataAdapter.toJson(writer, value_.organization)
        // The override is written too, so a list stored with listToJson and read back keeps it.
        writer.name("durationOverrideInMs")
        longAdapter.toJson(writer, value_.durationOverrideInMs)
        writer.endObject()
    }
    
    /**
     * Identifies the adapter by type name only; no field values appear in the text.
     */
    override fun toString(): String {
        return StringBuilder(34).apply {
            append("GeneratedJsonAdapter(")
            append("EpisodeModel")
            append(')')
        }.toString()
    }
}

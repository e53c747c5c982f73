/*
 * Converts DownloadRecord to and from a JSON object whose nine keys match its constructor
 * parameters, reusing one Moshi adapter per value type. Reading fills local variables key by key
 * and clears one bit of a mask for each key seen. When every key was present the plain constructor
 * is called; otherwise the reflected Kotlin defaults constructor receives the mask, so absent keys
 * take the data class defaults. Writing always emits all nine keys in declaration order.
 */
package com.allafen.model.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.allafen.services.download.DownloadService
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter

class DownloadRecordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DownloadRecord>() {
    /**
     * Key order here fixes the index that selectName returns, so it must stay aligned with the
     * when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileName", "byteSize", "downloadManagerId", "downloadStatus", "statusReason", "storyboardId", "organizationId", "organizationGroupId", "fileUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fileName")

    /**
     * This one primitive long adapter is shared by byteSize and the four id fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "byteSize")

    private val downloadStatusAdapter: JsonAdapter<DownloadService.DownloadStatus> = moshi.adapter(DownloadService.DownloadStatus::class.java, emptySet(), "downloadStatus")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "statusReason")

    /**
     * The reflective lookup of the defaults constructor happens lazily on the first partial
     * object, and the result is stored here for later calls.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadRecord>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DownloadRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): DownloadRecord {
        var fileName: String? = null
        // These zero and null starting values are only placeholders; any parameter whose mask bit
        // stays set is replaced by its declared default inside the constructor.
        var byteSize: Long? = 0L
        var downloadManagerId: Long? = 0L
        var downloadStatus: DownloadService.DownloadStatus? = null
        var statusReason: Int? = 0
        var storyboardId: Long? = 0L
        var organizationId: Long? = 0L
        var organizationGroupId: Long? = 0L
        var fileUrl: String? = null
        // All 32 bits start set; branch i clears bit i, so bits 0 to 8 record which of the nine
        // keys appeared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key overwrites the earlier value. An
            // explicit JSON null on a known key throws instead of falling back to the default.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fileName = stringAdapter.fromJson(reader)
                    if (fileName == null) {
                        throw Util.unexpectedNull("fileName", "fileName", reader)
                    }
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    byteSize = longAdapter.fromJson(reader)
                    if (byteSize == null) {
                        throw Util.unexpectedNull("byteSize", "byteSize", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    downloadManagerId = longAdapter.fromJson(reader)
                    if (downloadManagerId == null) {
                        throw Util.unexpectedNull("downloadManagerId", "downloadManagerId", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    downloadStatus = downloadStatusAdapter.fromJson(reader)
                    if (downloadStatus == null) {
                        throw Util.unexpectedNull("downloadStatus", "downloadStatus", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    statusReason = intAdapter.fromJson(reader)
                    if (statusReason == null) {
                        throw Util.unexpectedNull("statusReason", "statusReason", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    storyboardId = longAdapter.fromJson(reader)
                    if (storyboardId == null) {
                        throw Util.unexpectedNull("storyboardId", "storyboardId", reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    organizationId = longAdapter.fromJson(reader)
                    if (organizationId == null) {
                        throw Util.unexpectedNull("organizationId", "organizationId", reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    organizationGroupId = longAdapter.fromJson(reader)
                    if (organizationGroupId == null) {
                        throw Util.unexpectedNull("organizationGroupId",
                                "organizationGroupId", reader)
                    }
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    fileUrl = stringAdapter.fromJson(reader)
                    if (fileUrl == null) {
                        throw Util.unexpectedNull("fileUrl", "fileUrl", reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is -1 with the low nine bits cleared, so this branch runs only when all nine
        // keys were read, which is why the non-null assertions hold.
        if (mask == 0xfffffe00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DownloadRecord(
                fileName = fileName!!,
                byteSize = byteSize!!,
                downloadManagerId = downloadManagerId!!,
                downloadStatus = downloadStatus!!,
                statusReason = statusReason!!,
                storyboardId = storyboardId!!,
                organizationId = organizationId!!,
                organizationGroupId = organizationGroupId!!,
                fileUrl = fileUrl!!
            )
        } else {
            // Example: with only fileName and fileUrl present, mask ends as 0xfffffefe. Bits 1 to
            // 7 stay set, and the constructor substitutes defaults such as -1 and UNKNOWN for
            // those seven parameters. The parameter list mirrors DownloadRecord's declaration
            // order, followed by the Int mask and the marker type, which is how Kotlin lays out
            // its defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DownloadRecord> = this.constructorRef
                    ?: DownloadRecord::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, DownloadService.DownloadStatus::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker slot; the arguments must follow the same order as
            // the parameter types that were looked up.
            return localConstructor.newInstance(fileName, byteSize, downloadManagerId, downloadStatus, statusReason, storyboardId, organizationId, organizationGroupId, fileUrl, mask, null)
        }
    }

    /**
     * A null record is rejected, so nullSafe wrapping is needed to write nulls. Each field goes
     * through the same adapter used when reading, so the key names and value types line up with
     * what fromJson expects.
     */
    override fun toJson(writer: JsonWriter, value: DownloadRecord?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileName")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("byteSize")
        longAdapter.toJson(writer, value.byteSize)
        writer.name("downloadManagerId")
        longAdapter.toJson(writer, value.downloadManagerId)
        writer.name("downloadStatus")
        downloadStatusAdapter.toJson(writer, value.downloadStatus)
        writer.name("statusReason")
        intAdapter.toJson(writer, value.statusReason)
        writer.name("storyboardId")
        longAdapter.toJson(writer, value.storyboardId)
        writer.name("organizationId")
        longAdapter.toJson(writer, value.organizationId)
        writer.name("organizationGroupId")
        longAdapter.toJson(writer, value.organizationGroupId)
        writer.name("fileUrl")
        stringAdapter.toJson(writer, value.fileUrl)
        writer.endObject()
    }
}

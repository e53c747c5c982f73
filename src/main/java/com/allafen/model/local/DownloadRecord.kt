/*
 * Holds one download's bookkeeping as a Moshi-serializable record and builds it either from an
 * episode model or from separate JSON fields. Unset numbers default to -1 and unset strings to
 * empty. matches links a stored record back to an episode through its storyboard, organization and
 * organization group ids.
 */
package com.allafen.model.local

import com.allafen.model.remote.EpisodeModel
import com.allafen.services.download.DownloadService.DownloadStatus
import org.json.JSONObject
import unnamed.DownloadRepository
import unnamed.DownloadStatusHelper
import com.squareup.moshi.JsonClass
import unnamed.StringUtils

@JsonClass(generateAdapter = true)
data class DownloadRecord(

    val fileName: String = "",
    var byteSize: Long = -1L,
    val downloadManagerId: Long = -1L,
    var downloadStatus: DownloadStatus = DownloadStatus.UNKNOWN,
    var statusReason: Int = -1,
    val storyboardId: Long = -1L,
    val organizationId: Long = -1L,
    val organizationGroupId: Long = -1L,
    val fileUrl: String = ""
) {
    companion object {


        /**
         * Marks the record SUCCESSFUL only when the helper reports the repository entry for this
         * episode id as downloaded, and UNKNOWN otherwise; byteSize and statusReason keep their -1
         * defaults.
         */
        fun createFromEpisode(
            data: EpisodeModel,
            downloadManagerId: Long,
            fileName: String
        ): DownloadRecord {
            val currentStatus = if (
                DownloadStatusHelper.isDownloaded(
                    DownloadRepository.findDownload(data.id)
                )
            ) {
                DownloadStatus.SUCCESSFUL
            } else {
                DownloadStatus.UNKNOWN
            }

            return DownloadRecord(
                fileName = fileName,
                downloadManagerId = downloadManagerId,
                downloadStatus = currentStatus,
                storyboardId = data.id,
                fileUrl = data.audioUrl,
                organizationId = data.organizationId ?: -1L,
                organizationGroupId = data.organizationGroupId ?: -1L
            )
        }

        /**
         * id and organization_id must parse as Long or toLong throws, and a missing url key makes
         * getString throw. A blank group id is stored as 0, so matches pairs such a record only
         * with an episode whose group id is 0.
         */
        fun fromJson(
            id: String,
            organization_id: String,
            organization_group_id: String,
            audio: JSONObject,
            fileName: String
        ): DownloadRecord = DownloadRecord(
            fileName = fileName,
            organizationGroupId = if (StringUtils.isBlank(organization_group_id)) {
                0
            } else {
                organization_group_id.toLong()
            },
            fileUrl = audio.getString("url"),
            storyboardId = id.toLong(),
            organizationId = organization_id.toLong(),
            downloadStatus = DownloadStatus.SUCCESSFUL,
        )

        fun matches(
            downloadedRecord: DownloadRecord,
            episode: EpisodeModel
        ): Boolean {

            // Null episode organization ids are mapped to -1 just as createFromEpisode stores
            // them, so a record built from an episode matches that same episode.
            return downloadedRecord.storyboardId == episode.id &&
                    downloadedRecord.organizationId == (episode.organizationId ?: -1L) &&
                    downloadedRecord.organizationGroupId == (episode.organizationGroupId ?: -1L)
        }
    }
}

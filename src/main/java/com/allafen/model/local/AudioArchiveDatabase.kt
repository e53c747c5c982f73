package com.allafen.model.local

import android.content.Context
import com.allafen.services.AppController
import com.allafen.database.AudioArchiveModel as ArchiveRow

/** The archive of recordings, sent and drafts: the table tbl_audio of the app's SQLite database. */
class AudioArchiveDatabase private constructor(private val context: Context) {

    /** The recording stored under [pk], or null. */
    fun getArchive(pk: Long): AudioArchiveModel? {
        val row = ArchiveRow(context).getDataById(context, pk.toInt()) ?: return null
        return AudioArchiveModel(
            archiveId = row.id,
            title = row.title,
            description = row.description,
            createDate = row.createDate,
            file = row.getmFile(),
            type = row.type,
            image = row.image,
            status = row.status,
            commaTags = row.getmCommaTags(),
            timeInSecond = row.timeInSecond,
            listenerCommentId = row.listenerCommentId,
            generalChecked = row.generalChecked,
            episodeId = row.episodeId
        )
    }

    companion object {
        val instance by lazy { AudioArchiveDatabase(AppController.getContext()) }
    }
}

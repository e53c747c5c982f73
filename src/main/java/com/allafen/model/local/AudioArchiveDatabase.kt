package com.allafen.model.local

import android.content.ContentValues
import android.content.Context
import com.allafen.database.DatabaseAdapter
import com.allafen.services.AppController
import com.allafen.database.AudioArchiveModel as ArchiveRow

/**
 * The archive of recordings, sent and drafts: the table tbl_audio of the app's SQLite database, through
 * the Java row class's own statements, with an update by primary key added.
 */
class AudioArchiveDatabase private constructor(private val context: Context) {

    /** The recording stored under [pk], or null. */
    fun getArchive(pk: Long): AudioArchiveModel? {
        val reader = ArchiveRow(context)
        val row = reader.getDataById(context, pk.toInt()).also { reader.close() } ?: return null
        return row.toModel()
    }

    /** Every recording, newest first. */
    fun getAll(): List<AudioArchiveModel> = ArchiveRow(context).getJsonForList(context).map { it.toModel() }

    private fun ArchiveRow.toModel() = AudioArchiveModel(
        archiveId = id,
        title = title,
        description = description,
        createDate = createDate,
        file = getmFile(),
        type = type,
        image = image,
        status = status,
        commaTags = getmCommaTags(),
        timeInSecond = timeInSecond,
        listenerCommentId = listenerCommentId,
        generalChecked = generalChecked,
        episodeId = episodeId
    )

    /** Stores [model] as a new row (its archiveId is not used; no picture as "", as the list reads it) and gives the row's id, or -1. */
    fun insert(model: AudioArchiveModel): Long {
        val row = ArchiveRow(context)
        row.title = model.title
        row.description = model.description
        row.setmFile(model.file)
        row.type = model.type
        row.image = model.image ?: ""
        row.status = model.status
        row.setmCommaTags(model.commaTags)
        row.timeInSecond = model.timeInSecond
        row.listenerCommentId = model.listenerCommentId
        row.generalChecked = model.generalChecked
        row.episodeId = model.episodeId
        return row.insert(row).also { row.close() }
    }

    /** Writes [model] over the row with its archiveId. */
    fun update(model: AudioArchiveModel) {
        val values = ContentValues().apply {
            put(DatabaseAdapter.KEY_TITLE, model.title)
            put(DatabaseAdapter.KEY_DESCRIPTION, model.description)
            put(DatabaseAdapter.KEY_DATE, model.createDate)
            put(DatabaseAdapter.KEY_FILE, model.file)
            put(DatabaseAdapter.KEY_TYPE, model.type)
            put(DatabaseAdapter.KEY_IMAGE, model.image ?: "")
            put(DatabaseAdapter.KEY_STATUS, model.status)
            put(DatabaseAdapter.KEY_TAG_COMMA, model.commaTags)
            put(DatabaseAdapter.KEY_TIME_IN_SEC, model.timeInSecond)
            put(DatabaseAdapter.KEY_LISTENER_ID, model.listenerCommentId)
            put(DatabaseAdapter.KEY_IS_GENERAL, model.generalChecked)
            put(DatabaseAdapter.KEY_EPISODE_ID, model.episodeId)
        }
        val adapter = DatabaseAdapter(context)
        adapter.openDatabase().update("tbl_audio", values, DatabaseAdapter.KEY_ID + " = ?", arrayOf(model.archiveId.toString()))
        adapter.close()
    }

    /** Removes the row with this id; an unknown id changes nothing. */
    fun delete(id: Long) {
        val row = ArchiveRow(context)
        row.deleteFromList(id.toInt())
        row.close()
    }

    companion object {
        /** The archive of the running app. */
        val instance: AudioArchiveDatabase get() = AudioArchiveDatabase(AppController.getContext())
    }
}

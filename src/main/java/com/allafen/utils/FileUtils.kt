package com.allafen.utils

import com.allafen.services.AppController
import java.io.File
import unnamed.StorageDirs

/** Where the recording flows keep their files. */
object FileUtils {

    /** The recording stored under [path]: the path itself, else a file of that name among the flows' recordings; null if none. */
    fun fromPath(path: String): File? {
        if (path.isEmpty()) return null
        val file = File(path)
        if (file.isAbsolute) return file.takeIf { it.exists() }
        return listOf(StorageDirs.comment(), StorageDirs.message(), StorageDirs.podcast())
            .map { File(it, path) }
            .firstOrNull { it.exists() }
    }

    /** The app's folder for short-lived files. */
    fun getTempDir(): File = AppController.getContext().cacheDir
}

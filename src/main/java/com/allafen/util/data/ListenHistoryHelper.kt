/*
 * Keeps each signed-in user's playback progress (position and completed flag) per item id, stored
 * as one JSON map through AppDataStoreHelper under the value returned by getAuthToken. init must
 * run before any other call, since the first load reads the lateinit store. Every access goes
 * through loadCache, which reads storage once per token and then reuses the in-memory map. The
 * setters change an entry and then save rewrites the whole map, while getOrCreateModel changes
 * memory only. With no token, getOrCreateModel returns null and the setters do nothing.
 */
package com.allafen.util.data

import android.app.Application
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.local.LastPlayModel
import com.allafen.util.getAuthToken

object ListenHistoryHelper {

    private lateinit var application: Application
    private lateinit var appDataStore: AppDataStoreHelper
    /**
     * In-memory map for the token in lastPlayCacheToken; when the token changes, the next
     * loadCache replaces it.
     */
    private var lastPlayCache: HashMap<Long, LastPlayModel>? = null
    private var lastPlayCacheToken: Any? = null

    private val moshi: Moshi by lazy {
        Moshi.Builder().build()
    }

    /**
     * Adapter for the whole stored history, with Long item ids as map keys.
     */
    private val moshiAdapter: JsonAdapter<Map<Long, LastPlayModel>> by lazy {
        val type = Types.newParameterizedType(
            Map::class.java, Long::class.javaObjectType, LastPlayModel::class.java
        )
        moshi.adapter(type)
    }

    fun init(context: Application, appDataStore: AppDataStoreHelper) {
        this.application = context
        this.appDataStore = appDataStore
    }

    private fun createModel(id: Long): LastPlayModel {
        return LastPlayModel().apply {
            this.id = id.toString()
            this.isCompleted = false
            this.currentPosition = 0
        }
    }


    /**
     * A new default entry is added only to the cached map; it reaches storage with the next save.
     */
    fun getOrCreateModel(id: Long): LastPlayModel? {
        getAuthToken() ?: return null
        val cache = loadCache() ?: HashMap()

        val model = cache.getOrPut(id) { createModel(id) }
        return model
    }

    private fun loadCache(): HashMap<Long, LastPlayModel>? {
        val token = getAuthToken() ?: return null
        // Storage is read once per token. Later calls with the same token reuse the in-memory map.
        if (lastPlayCache != null && lastPlayCacheToken == token) return lastPlayCache
        // Missing history becomes an empty string, so it takes the blank branch and gives an empty
        // map.
        val data = appDataStore.getHistory(token) ?: ""
        lastPlayCacheToken = token

        lastPlayCache = if (data.isBlank()) {
            HashMap()
        } else {
            // A null parse result also gives an empty map; a parsed map is copied into a HashMap
            // so later getOrPut calls can add to it.
            moshiAdapter.fromJson(data)?.let {
                HashMap<Long, LastPlayModel>(it)
            } ?: HashMap()
        }
        return lastPlayCache
    }

    fun insertModel(id: Long) {

        getAuthToken() ?: return
        val cache = loadCache() ?: HashMap()

        // Replaces any existing entry, so an item at position 5000 and completed goes back to
        // position 0 and not completed.
        val model = createModel(id)
        cache[id] =  model
        save()
    }

    fun setModelFlag(id: Long, flag: Boolean) {

        getAuthToken() ?: return
        val cache = loadCache() ?: HashMap()

        val model = cache.getOrPut(id) { createModel(id) }

        model.isCompleted = flag

        save()
    }

    fun setModelTime(id: Long, time: Long) {

        getAuthToken() ?: return
        val cache = loadCache() ?: HashMap()

        val model = cache.getOrPut(id) { createModel(id) }
        model.currentPosition = time
        save()
    }

    /**
     * Serializes the whole cached map each time, not just the changed entry.
     */
    private fun save() {
        val username = getAuthToken() ?: return
        var cache = lastPlayCache
        // If nothing has been loaded yet, the stored history for this token is cleared and an
        // empty map is written and cached for this token.
        if (cache == null) {
            appDataStore.clearHistory(username)
            cache = HashMap()
            lastPlayCache = cache
            lastPlayCacheToken = username
        }

        val data = moshiAdapter.toJson(cache)
        appDataStore.setHistory(username, data)

    }

}

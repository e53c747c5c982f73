/*
 * Keeps process-wide session state in top-level functions: the auth header, user profile, groups,
 * the "my feed" episode list, per-group episode lists, playback markers and per-user download
 * records. All of these are stored as JSON through SessionCacheHelper or AppDataStoreHelper using
 * one shared Moshi instance. init must run before any other call, because the lateinit stores it
 * assigns back every read and write. The auth header and my feed are also held in memory and
 * served from there after the first load, and clearSession drops both along with the stored data.
 * Episodes read from storage get their duration override reapplied from AppDataStoreHelper, and
 * whenever a header with a uid is loaded or set, that uid is passed to DownloadRepository and
 * RatingsHelper.
 */
package com.allafen.util

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.allafen.activity.authentication.LoginSignupEmailActivity
import com.allafen.model.local.DownloadRecord
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.GroupModel
import com.allafen.model.remote.UserDataResponse
import com.allafen.services.playback.AudioPlayerService
import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.data.RatingsHelper
import com.allafen.util.data.SessionCacheHelper

import unnamed.DownloadRepository
import com.allafen.util.Logger
import unnamed.ActivityTransitions
import com.squareup.moshi.Types

/**
 * Public lateinit stores; reading either one before init throws
 * UninitializedPropertyAccessException.
 */
lateinit var appDataStore: AppDataStoreHelper
lateinit var firebaseCache: FirebaseCacheHelper

private lateinit var sessionCache: SessionCacheHelper

/**
 * The Moshi instance is built on the first access of moshi and then reused for every adapter in
 * this file.
 */
private val moshiLazy = lazy { Moshi.Builder().build() }
val moshi: Moshi get() = moshiLazy.value

/**
 * In-memory copy of the auth header; null means it has not been loaded yet or was cleared, so
 * loadAuthHeader falls back to the stored JSON.
 */
private var authHeader: AuthHeader? = null

//region ---------------------------------------------------< Init >---------------------------------------------------
private lateinit var application: Application
fun init(
    context: Application,
    appDataStoreHelper: AppDataStoreHelper,
    sessionCacheHelper: SessionCacheHelper,
    firebaseCacheHelper: FirebaseCacheHelper
) {
    application = context
    appDataStore = appDataStoreHelper
    sessionCache = sessionCacheHelper
    firebaseCache = firebaseCacheHelper
}

//endregion


fun loadAuthHeader(): AuthHeader? {
    // A cached header skips the storage read, so a header set via setAuthHeader is returned
    // without parsing again.
    authHeader?.let { return it }

    try {
        val json = sessionCache.getAuthHeaderJson()
        if (json == null || json.isBlank()) {
            return null
        }
        authHeader = moshi.adapter(AuthHeader::class.java).fromJson(json)

        // getAuthToken re-enters loadAuthHeader and is answered from the header just cached; a
        // missing uid skips the user-id updates.
        val uid = getAuthToken() ?: return authHeader
        DownloadRepository.setCurrentUserId(uid)
        RatingsHelper.setCurrentUserId(uid)

        return authHeader
    } catch (e: Exception) {
        Logger.logException(e)
    }
    return null
}

/**
 * Both in-memory caches are nulled as well as storage; otherwise getMyFeed and loadAuthHeader
 * would keep returning the old session's values.
 */
fun clearSession() {
    authHeader = null
    myFeedCache = null
    sessionCache.clearAll()
}

fun getAuthToken(): String? {
    val header = loadAuthHeader()
    return header?.uid
}

/**
 * Null clears only the stored header. Any other value is serialized and stored, and then its uid
 * is passed on just as in loadAuthHeader.
 */
fun setAuthHeader(header: AuthHeader?) {
    Logger.log("setHeader: %s", header)

    authHeader = header
    if (authHeader == null) {
        sessionCache.clearAuthHeader()
        return
    }
    val json = moshi.adapter(AuthHeader::class.java).toJson(header)
    sessionCache.setAuthHeaderJson(json)

    val uid = getAuthToken() ?: return
    DownloadRepository.setCurrentUserId(uid)
    RatingsHelper.setCurrentUserId(uid)
}

/**
 * Unlike the auth header, the user is parsed from storage on every call; malformed JSON is logged
 * and yields null.
 */
fun getUser(): UserDataResponse? {
    try {
        val json = sessionCache.getUserJson()
        Logger.log("getUser: %s", json)
        if (json == null) {
            return null
        }
        val user: UserDataResponse? = moshi.adapter(UserDataResponse::class.java).fromJson(json)
        return user
    } catch (e: Exception) {
        Logger.logException(e)
    }
    return null
}

fun setUser(user: UserDataResponse?) {
    if (user == null) {
        sessionCache.clearUsers()
        return
    }
    val json = moshi.adapter(UserDataResponse::class.java).toJson(user)
    sessionCache.setUserJson(json)
    Logger.log("setUser: %s", json)
}

/**
 * Groups are parsed from the "groups" key on every call; when nothing is stored, the result is an
 * empty list.
 */
fun getGroups(): List<GroupModel> {
    val json = sessionCache.getString("groups") ?: return emptyList()
    return GroupModel.listFromJson(json)
}

fun getActiveGroups(): List<GroupModel> {
    return getGroups().filter { it.isSubscribed }
}

fun findGroup(groupId: Long): GroupModel? {
    return getGroups().firstOrNull { it.id == groupId }
}

fun findInMyFeed(id: Long): EpisodeModel? {
    return getMyFeed().firstOrNull { it.id == id }
}

fun findInGroup(groupId: Long, episodeId: Long): EpisodeModel? {
    return getGroupEpisodes(groupId).firstOrNull { it.id == episodeId }
}

/**
 * Find an episode in myFeed or any group, returning the current stored version.
 */
fun findEpisode(id: Long): EpisodeModel? {
    // My feed is searched first, so its copy wins over a group copy; after that, each stored
    // group's list is parsed in order until one holds the id.
    return findInMyFeed(id) ?: getGroups().firstNotNullOfOrNull { group -> findInGroup(group.id, id) }
}

/**
 * Writes only when the duration changes. The value goes into the stored feed and group copies via
 * upsertEpisode, and into AppDataStoreHelper, which later reads reapply to freshly parsed
 * episodes.
 */
fun updateStoredEpisodeValue(id: Long, duration: Long) {
    val existing = findEpisode(id) ?: return
    if (duration == existing.durationOverrideInMs) return

    existing.durationOverrideInMs = duration
    upsertEpisode(existing)
    AppDataStoreHelper.setDuration(id, duration)
}

/**
 * Upsert Logic for an Episode after local modification
 *     - Myfeed gets updated for all episodes
 *     - Group gets updated only if it already contains the episode
 */
internal fun upsertEpisode(episode: EpisodeModel) {
    // Works on a copy of the feed; saveMyFeed then persists it and refills the cached list in
    // place.
    val feed = getMyFeed().toMutableList()
    val index = feed.indexOfFirst { it.id == episode.id }
    if (index != -1) {
        feed[index] = episode
    } else {
        // An episode not yet in the feed is appended, so a group-only episode joins my feed after
        // its first local change.
        feed.add(episode)
    }
    saveMyFeed(feed)

    val grpId = episode.organizationGroupId ?: return
    // Group lists have no memory cache, so the group is parsed from storage and written back as
    // JSON.
    val group = getGroupEpisodes(grpId).toMutableList()
    val newIndex = group.indexOfFirst { it.id == episode.id }
    if (newIndex != -1) {
        group[newIndex] = episode
        saveGroupEpisodesJson(grpId, EpisodeModel.listToJson(group))
    }
}

/**
 * Fetches the most updated version and returns it if found.
 */
fun EpisodeModel.resolveEpisode(): EpisodeModel? {
    // Like findEpisode, but checks only the episode's own group and returns null when the episode
    // has no group id.
    findInMyFeed(this.id)?.let { return it }
    val groupId = this.organizationGroupId ?: return null
    return findInGroup(groupId, this.id)
}


fun setPlaybackSource(source: Int) {
    sessionCache.putInt("KEY_PLAYBACK_SOURCE", source)
}

/**
 * -1 means nothing is stored; the playing episode and group ids use the same sentinel.
 */
fun getPlaybackSource(): Int {
    return sessionCache.getInt("KEY_PLAYBACK_SOURCE", -1)
}

fun savePlayingEpisodeId(episodeId: Long) {
    sessionCache.putLong("KEY_PLAYING_EPISODE_ID", episodeId)
}

fun getPlayingEpisodeId(): Long {
    return sessionCache.getLong("KEY_PLAYING_EPISODE_ID", -1L)
}

fun setPlayingGroupId(groupId: Long) {
    sessionCache.putLong("KEY_PLAYING_GROUP_ID", groupId)
}

fun getPlayingGroupId(): Long {
    return sessionCache.getLong("KEY_PLAYING_GROUP_ID", -1L)
}

/**
 * Backs getMyFeed. replaceMyFeed changes this same list in place, so lists earlier returned by
 * getMyFeed show the new contents.
 */
private var myFeedCache: ArrayList<EpisodeModel>? = null

/**
 * The cache is refreshed after the JSON write, through replaceMyFeed, which treats null as an
 * empty list.
 */
fun saveMyFeed(episodes: List<EpisodeModel>?) {
    val json: String = EpisodeModel.listToJsonWith(moshi, episodes)
    sessionCache.setMyFeedJson(json)

    replaceMyFeed(episodes)
}

internal fun replaceMyFeed(episodes: List<EpisodeModel>?) {
    // The list is created only when absent, so the same instance is kept across replacements.
    if (myFeedCache == null) {
        myFeedCache = ArrayList()
    }
    myFeedCache?.apply {
        clear()
        addAll(episodes ?: emptyList())
    }
}

fun getMyFeed(): MutableList<EpisodeModel> {
        // Once the feed is cached, storage and the duration overrides are not read again until
        // clearSession resets the cache.
        myFeedCache?.let { return it }
        try {
            // getStringValue maps only "myFeedList" to the feed JSON; any other key returns null.
            val json = getStringValue("myFeedList")
            if (json == null || json.isBlank()) {
                return mutableListOf()
            }

            val episodes = EpisodeModel.listFromJsonWith(moshi, json)
            episodes.forEach {
                // Overwrites each parsed episode's duration override with the value kept in
                // AppDataStoreHelper.
                it.durationOverrideInMs = AppDataStoreHelper.getDuration(it.id)
            }
            myFeedCache = ArrayList()
            myFeedCache?.addAll(episodes)
            return myFeedCache ?: mutableListOf()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return mutableListOf()
    }

fun saveGroupEpisodesJson(groupId: Long, episodesJsonStr: String) {
    // Each group's list lives under its own key; for example, group 42 is stored under
    // "group_episodes_42".
    sessionCache.putString("group_episodes_" + groupId, episodesJsonStr)
}

fun saveGroupEpisodes(groupId: Long, episodes: List<EpisodeModel>) {
    val json = EpisodeModel.listToJson(episodes)
    saveGroupEpisodesJson(groupId, json)
}

/**
 * Parsed again on each call, so every group lookup in findInGroup or findEpisode costs a storage
 * read and a parse.
 */
fun getGroupEpisodes(groupId: Long): List<EpisodeModel> {
    try {
        val json = sessionCache.getString("group_episodes_" + groupId)
        if (json == null || json.isBlank()) {
            return mutableListOf()
        }

        val episodes = EpisodeModel.listFromJson(json)
        for (episode in episodes) {
            episode.durationOverrideInMs = AppDataStoreHelper.getDuration(episode.id)
        }
        return episodes
    } catch (e: Exception) {
        Logger.logException(e)
    }
    return mutableListOf()
}

fun saveGroupsJson(groupsJsonStr: String) {
    sessionCache.putString("groups", groupsJsonStr)
}

fun saveGroups(groups: List<GroupModel>) {
    val json = GroupModel.listToJson(groups)
    saveGroupsJson(json)
}

fun getStringValue(key: String): String? {
    var value: String? = null
    if (key == "myFeedList") {
        value = sessionCache.getMyFeedJson()
    }
    Logger.log("getStringValue: %s", value)
    return value
}

//region ---------------------------------------------------< get from local store below this line >---------------------------------------------------

fun getDownloadedEpisodes(): ArrayList<EpisodeModel> {
        val downloads = loadDownloadRecords()
        return downloads.toEpisodeModels()
    }

fun loadDownloadRecords(): List<DownloadRecord>? {
    // Downloads are stored per uid, so with no signed-in user there is nothing to load and the
    // result is null.
    val uid = getAuthToken() ?: return null
    val downloadDataJson = appDataStore.getDownloads(uid) ?: return null
    val listType = Types.newParameterizedType(List::class.java, DownloadRecord::class.java)
    val adapter: JsonAdapter<List<DownloadRecord>> = moshi.adapter(listType)
    return adapter.fromJson(downloadDataJson)
}

internal fun DownloadRecord.toEpisode(): EpisodeModel? {
    // Uses the same feed-then-group lookup as toEpisodeModels and yields null when no stored
    // episode matches.
    return listOf(this).toEpisodeModels().firstOrNull()
}

internal fun saveDownloadRecords(downloadedRecords: List<DownloadRecord>?) {
    val uid = getAuthToken() ?: return
    // Null erases this user's download list instead of writing an empty one.
    if (downloadedRecords == null) {
        appDataStore.clearDownloads(uid)
        return
    }

    val listType = Types.newParameterizedType(List::class.java, DownloadRecord::class.java)
    val adapter: JsonAdapter<List<DownloadRecord>> = moshi.adapter(listType)
    val downloadedRecordJson = adapter.toJson(downloadedRecords)
    appDataStore.setDownloads(uid, downloadedRecordJson)
}

/**
 * Each record resolves to at most one episode: the first match in my feed, otherwise the first
 * match in its group's stored list. Records that match neither are dropped, so the result can be
 * shorter than the input, and a null input gives an empty list.
 */
internal fun List<DownloadRecord>?.toEpisodeModels(): ArrayList<EpisodeModel> {
    val episodes: ArrayList<EpisodeModel> = ArrayList()
    if (this == null) return episodes
    val feedEpisodes: List<EpisodeModel> = getMyFeed()
    for (data in this) {
        val episode2 = ArrayList<EpisodeModel>()
        for (episode in feedEpisodes) {
            if (DownloadRecord.matches(data, episode)) {
                episode2.add(episode)
            }
        }
        if (episode2.isNotEmpty()) {
            episodes.add(episode2[0])
            continue
        }
        val groupEpisodes: List<EpisodeModel> = getGroupEpisodes(data.organizationGroupId)
        val episode3 = ArrayList<EpisodeModel>()
        for (episode in groupEpisodes) {
            if (DownloadRecord.matches(data, episode)) {
                episode3.add(episode)
            }
        }
        if (episode3.isNotEmpty()) {
            episodes.add(episode3[0])
        }
    }
    return episodes
}


//endregion ---------------------------------------------------< End get from local store >---------------------------------------------------
fun logout(activity: Activity, sessionExpired: Boolean = true) {

    //kill media player service
    activity.stopService(Intent(activity, AudioPlayerService::class.java))

    //remove all user/session related preferences
    clearSession()

    //dismiss any notifications active
    val notificationManager =
        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Cancels every notification this app has posted.
    notificationManager.cancelAll()


    activity.startActivity(LoginSignupEmailActivity.createIntent(activity))
    ActivityTransitions.applyTransition(activity)
    // The current activity is finished after login is launched, so back navigation does not return
    // to it.
    activity.finish()

    if (sessionExpired) {
        // The toast uses the application context because the activity is already finishing.
        Toast.makeText(activity.application, "Please login again", Toast.LENGTH_SHORT).show()
    }
}

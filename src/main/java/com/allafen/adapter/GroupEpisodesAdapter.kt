/*
 * Drives a RecyclerView of a group's episodes. setData swaps in a new list, removes episodes that
 * have already expired and stores the user's premium-organization flag. The player metadata and
 * playback state are stored by their setters. Every update triggers a full redraw, and each bind
 * fetches the episode's download state and listen history by id.
 */
package com.allafen.adapter

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.UserDataModel
import com.allafen.util.data.ListenHistoryHelper
import com.allafen.util.date.DateHelper
import unnamed.DownloadRepository
import unnamed.EpisodeViewHolder
import com.allafen.databinding.ItemEpisodeBinding

class GroupEpisodesAdapter(
    private val listener: EpisodeViewHolder.Listener
) : RecyclerView.Adapter<EpisodeViewHolder>() {
    private val episodes = ArrayList<EpisodeModel>()
    private var mediaMetadata: MediaMetadataCompat? = null
    private var playbackState: PlaybackStateCompat? = null

    /**
     * Refreshed by setData from isPremiumOrganization and passed to each row as isAdmins.
     */
    private var isAdmin: Boolean = false

    init {
        // Stable ids are taken from episode.id, which therefore must not repeat in the list.
        setHasStableIds(true)
    }

    fun setData(data: List<EpisodeModel>?, userDataModel: UserDataModel) {
        isAdmin = userDataModel.isPremiumOrganization()

        episodes.clear()
        episodes.addAll(data ?: listOf())

        val now = System.currentTimeMillis()
        // An episode is dropped only when its expiresOn parses and lies in the past; a null or
        // unreadable date leaves it in place. Example: an expiry yesterday is dropped, and one
        // next week is kept.
        episodes.removeAll { episodeModel ->
            DateHelper.parseDate(episodeModel.expiresOn)?.time?.let { expireTime ->
                expireTime < now
            } ?: false
        }

        // A full refresh is used because the contents may differ entirely from the previous list.
        notifyDataSetChanged()
    }

    fun setMediaMetadata(metadata: MediaMetadataCompat?) {
        this.mediaMetadata = metadata
        notifyDataSetChanged()
    }

    fun setPlaybackState(pBState: PlaybackStateCompat?) {
        this.playbackState = pBState
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun getItemId(position: Int): Long {
        return episodes[position].id
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodes[position]
        // Both lookups run on each bind, keyed by the episode id.
        val download = DownloadRepository.getDownloadState(episode.id)
        val history = ListenHistoryHelper.getOrCreateModel(episode.id)
        holder.bind(
            episodeModel = episode,
            downloadModel = download,
            historyModel = history,
            metadataCompat = mediaMetadata,
            playbackState = playbackState,
            forPlayer = false,
            isAdmins = isAdmin
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val binding = ItemEpisodeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EpisodeViewHolder(binding, listener)
    }
}

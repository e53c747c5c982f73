/*
 * Shows an episode's details, an audio player and its comment thread, in one of two modes chosen
 * in handleIntent. PLAYER follows whatever episode the media session is playing, while DETAILS
 * stays pinned to the episode id from the intent. Media-session callbacks from
 * AbstractMediaAwareActivity feed updateSeekProgress, updatePlaybackState and updateTimeLabels,
 * but each override here first consults isOtherEpisodePlaying and drops updates for an episode
 * other than the one shown. Comments arrive from EpisodeCommentsViewModel as LiveData and are
 * drawn by a CommentAdapter, whose audio clips play through at most one CommentAudioPlayer held in
 * commentPlayer. opMode is lateinit and assigned only in handleIntent, so anything that reads it
 * must run after that method.
 */
package com.allafen.activity

import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.allafen.R
import com.allafen.activity.abstracts.AbstractMediaAwareActivity
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import com.allafen.fragment.EpisodeCommentPostBarFragment
import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.CommentReplyModel
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.data.RatingsHelper
import com.allafen.util.date.DateHelper
import com.allafen.util.findEpisode
import com.allafen.util.getAuthToken
import com.allafen.util.getUser as getSessionUser
import com.allafen.util.player.CommentAudioPlayer
import com.allafen.view.ExpandableTextView
import com.allafen.viewmodel.EpisodeCommentsViewModel
import unnamed.CommentAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import com.allafen.ui.CommentItemDecoration
import com.allafen.util.view.ContextTinter
import unnamed.DownloadRepository
import unnamed.DownloadStatusHelper
import com.allafen.viewmodel.AppViewModelFactory as EpisodeCommentsViewModelFactory
import com.allafen.databinding.EpisodeDetailsPlayerBinding
import unnamed.ImageLoader
import com.allafen.util.Logger
import unnamed.MediaMetadataUtils
import com.allafen.activity.SetPlaybackActivity as PlaybackSpeedDialog
import unnamed.ShareHelper
import unnamed.TimeFormatter

class EpisodeDetailsPlayerActivity :
    AbstractMediaAwareActivity(),
    PlaybackSpeedDialog.Listener
{
    private var pendingPosition = -1L
    // Episode id read from EXTRA_EPISODE_ID, or -1 when absent. In DETAILS mode it is the episode
    // this screen shows; in PLAYER mode getEpisodeId does not read it.
    private var episodeId: Long = -1L


    // Refreshes the time labels and the seek bar range for the new duration, unless the session is
    // playing an episode other than the one shown.
    override fun onMediaChanged(position: Long, duration: Long) {
        super.onMediaChanged(position, duration)
        if (isOtherEpisodePlaying()) return
        updateTimeLabels(duration)
    }

    // True while the user's finger is on the seek bar. updateSeekProgress then skips non-forced
    // playback ticks, so the thumb is not pulled back to the playing position mid-drag.
    private var seekTracking = false

    override fun setupViews() {
        super.setupViews()
        // Goes through onBackPressed, so an open comment input is cleared first instead of leaving
        // the screen.
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
        }
        // Marks the subtitle as selected, which Android requires before a marquee ellipsize can
        // scroll.
        binding.inclHeader.txtSubtitle.setSelected(true)

        // Description links that carry a playback position call playFrom with it through
        // expandListener.
        binding.inclHeader.txtDescription.setListener(expandListener)

        binding.inclHeader.btnDownload.setOnClickListener {
            // Resolves the episode for the current mode; if findEpisode has no data for that id,
            // the tap does nothing.
            findEpisode(getEpisodeId())?.let { requestDownload(it) }
        }

        /**
         * Rating bar
         */
        binding.inclHeader.ratingBar.setIsIndicator(false)
        // Only user touches open feedback. The rating pushed in by the getRating observer through
        // setRating arrives with fromUser false, so it cannot reopen the screen. A 3.5-star drag
        // is passed on as 3.
        binding.inclHeader.ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) openFeedback(rating.toInt())
        }

        /**
         * Player view
         */
        binding.inclPlayer.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                /**
                 * Other episode playing, not taking changes
                 */
                if (!fromUser && isOtherEpisodePlaying()) return

                // While dragging, the latest position is kept in seekProgress and only committed
                // on release.
                if (fromUser) seekProgress = progress

                val maxProgress = getCurrentDuration()
                // A duration of -1 means no media length is known, so the labels are left
                // untouched.
                if (maxProgress == -1L) return

                // force=true bypasses the seekTracking guard, so the labels follow the finger
                // during a drag.
                updateSeekProgress(progress.toLong(), maxProgress, true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Commits the dragged position once, then resets seekProgress to -1, so a release
                // without movement does not seek again.
                if (seekProgress != -1) {
                    seekBar.progress = seekProgress
                    seekTo(seekProgress.toLong())
                    seekProgress = -1
                }
                seekTracking = false
            }

        })
        // Either starts this screen's episode when another one is loaded, or toggles the current
        // one; see playFrom.
        binding.inclPlayer.btnPlay.setOnClickListener { playFrom() }
        binding.inclPlayer.btnPause.setOnClickListener { togglePlayback() }
        binding.inclPlayer.btnForward.setOnClickListener { MediaControllerCompat.getMediaController(this)?.transportControls?.fastForward() }
        binding.inclPlayer.btnRewind.setOnClickListener { MediaControllerCompat.getMediaController(this)?.transportControls?.rewind() }
        binding.inclPlayer.btnSpeed.setOnClickListener {
            // The dialog reports back through onSpeedSelected because this activity implements its
            // Listener.
            this.playbackSpeedDialog = PlaybackSpeedDialog.newInstance(this)
            playbackSpeedDialog?.show(supportFragmentManager, "SetPlayBackActivity")
        }
        binding.inclPlayer.btnShare.setOnClickListener {
            findEpisode(getEpisodeId())?.let { episode ->
                ShareHelper.share(this, episode)
            }
        }

        /**
         * Comment Post view
         */
        binding.swipeRefresh.setOnRefreshListener {
            // Routes showProgress and hideProgress to the swipe spinner instead of the centered
            // progress bar for this fetch.
            refreshing = true
            commentsViewModel.fetchCommentList()
        }
        binding.rvComments.setLayoutManager(LinearLayoutManager(this))
        binding.rvComments.setAdapter(commentAdapter)
        binding.rvComments.addItemDecoration(CommentItemDecoration(this))
        binding.rvComments.setItemAnimator(DefaultItemAnimator())
        getCommentPostBar().setPostListener(object : EpisodeCommentPostBarFragment.Companion.PostListener {
            override fun onCancel() {
                pausePlayback()
                // Cancelling the post bar pauses episode playback before the audio comment
                // recorder opens for the shown episode.
                startActivity(RecordAudioCommentActivity.createIntent(
                    this@EpisodeDetailsPlayerActivity,
                    getEpisodeId(),
                    -1
                ))
            }
        })

        // Opens feedback with rating 0, unlike the rating bar, which passes the chosen stars.
        binding.inclFeedback.btnFeedback.setOnClickListener { openFeedback(0) }

        // Runs once at setup; with no session user the layout keeps its default visibility.
        updateCommentVisibility()
    }

    override fun onSpeedChanged(speed: Float) {
        super.onSpeedChanged(speed)
        // Keeps the speed button label in step with the speed the base class reports.
        updateSpeedLabel(speed)
    }

    override fun refreshFragments() {
        super.refreshFragments()
        // Re-reads the download record for the shown episode to update the three download views.
        updateDownloadButtons(getEpisodeId())
    }

    override fun setupObservers() {
        super.setupObservers()
        // The rating observer drives the bar through setRating, and each comment list emission
        // replaces the adapter contents and recomputes the header and the empty state.
        commentsViewModel.reloadUsers()
        commentsViewModel.getRating().observe(this) {
            binding.inclHeader.ratingBar.setRating(it.toFloat())
        }
        commentsViewModel.getComments().observe(this) {
            showComments(it)
        }
    }


    override fun onStart() {
        super.onStart()
        // Reloads the rating each time the screen becomes visible.
        commentsViewModel.loadRating()
    }

    override fun onDestroy() {
        // Releases the comment clip player before the base teardown and drops the reference.
        commentPlayer?.release()
        commentPlayer = null
        super.onDestroy()
    }


    private fun openFeedback(rating: Int) {
        startActivity(FeedbackActivity.createIntent(
            this,
            getEpisodeId(),
            rating
        ))
    }

    override fun showProgress() {
        super.showProgress()
        // A pull-to-refresh shows the swipe indicator; other loads show progressLoading.
        if (refreshing) binding.swipeRefresh.setRefreshing(true)
        else binding.progressLoading.setVisibility(View.VISIBLE)
    }

    // A position of -1 means no seek. In DETAILS mode with another episode in the session, this
    // starts this screen's episode; otherwise it toggles the current one through pauseOrResume.
    // The seek runs after either call, e.g. a description link at 90000 first triggers playback,
    // then jumps to 90000.
    private fun playFrom(position: Long = -1) {
        if (isOtherEpisodePlaying()) {
            // Without episode data the method returns before seeking.
            val episode = findEpisode(getEpisodeId()) ?: return
            playEpisode(episode)
        } else {
            pauseOrResume()
        }
        if (position != -1L) seekTo(position)
    }

    override fun hideProgress() {
        super.hideProgress()
        // Clears refreshing here, so only the load the swipe started uses the swipe spinner.
        if (refreshing) {
            binding.swipeRefresh.setRefreshing(false)
            refreshing = false
        } else {
            binding.progressLoading.setVisibility(View.GONE)
        }
    }

    private var fromLockscreen = false

    // Order matters here. opMode is set before getEpisodeId reads it, and the id and episode data
    // are checked before any view is touched. Views are reset before super.handleIntent so no
    // state from a previous episode remains. The view model gets the id before binding and
    // playback.
    override fun handleIntent(intent: Intent) {
        episodeId = intent.getLongExtra("EXTRA_EPISODE_ID", -1)
        val forDetails: Boolean = intent.getBooleanExtra("EXTRA_FOR_DETAILS", false)
        fromLockscreen = intent.getBooleanExtra("EXTRA_FROM_LOCKSCREEN", false)

        // EXTRA_FOR_DETAILS selects DETAILS; every intent without it, such as the lockscreen one,
        // opens in PLAYER mode.
        opMode = if (forDetails) OpMode.DETAILS else OpMode.PLAYER

        // In PLAYER mode this is the session's current episode, so a lockscreen intent without an
        // id still resolves one. An id of -1 finishes the activity.
        val localEpisodeId = getEpisodeId()
        if (localEpisodeId == -1L) {
            Logger.logError(IllegalStateException("No episode id loaded"))
            finish()
            return
        }
        val episodeDetails = findEpisode(localEpisodeId)
        if (episodeDetails == null) {
            Logger.logError(IllegalStateException("No episode data loaded"))
            finish()
            return
        }

        resetPlayerViews()
        super.handleIntent(intent)

        commentsViewModel.setEpisodeId(localEpisodeId)

        bindEpisodeModel(episodeDetails)

        when (opMode) {
            OpMode.PLAYER -> {
                // PLAYER mode starts playback of the resolved episode right away.
                playEpisode(episodeDetails)
            }
            OpMode.DETAILS -> {
                /**
                 * Details already playing, binding control view details
                 */
                if (!isOtherEpisodePlaying()) {
                    // Only when the shown episode is the session's episode: the last known state
                    // and metadata are pulled so the controls match without waiting for a
                    // callback.
                    val playbackState = getCurrentPlaybackState()
                    val metadata = getCurrentMetadata()

                    if (playbackState != null && metadata != null) {
                        updatePlaybackState(playbackState, metadata)
                    }
                }
            }
        }

        // Reached only when no early return fired, so a finished activity leaves this false.
        intentHandled = true
    }

    private var intentHandled = false

    // Puts the player into an idle look: zero progress, play button visible, indicator stopped and
    // hidden, rewind and forward hidden, seek bar disabled, and any speed dialog closed. Any
    // exception is logged, not thrown.
    private fun resetPlayerViews() {
        try {
            with(binding.inclPlayer) {
                seekBar.setProgress(0)
                progressBuffering.setVisibility(View.GONE)
                btnPlay.setVisibility(View.VISIBLE)
                btnPause.setVisibility(View.GONE)
                binding.playingIndicator.stop(true)
                binding.playingIndicator.setVisibility(View.INVISIBLE)

                ContextTinter.disable(seekBar)
                ContextTinter.hide(btnRewind)
                ContextTinter.hide(btnForward)
            }
            playbackSpeedDialog?.dismiss()
        } catch (e1: Exception) {
            Logger.logError(e1)
        }
    }

    override fun onMetadataUpdated(metadata: MediaMetadataCompat?, isNewEpisode: Boolean) {
        super.onMetadataUpdated(metadata, isNewEpisode)
        // Only a new episode triggers a rebind: the header comes from the metadata and the
        // comments view model switches to its id. In PLAYER mode isOtherEpisodePlaying is false,
        // so the screen follows each track change; in DETAILS mode it rebinds only when the new
        // episode is the shown one.
        if (metadata == null) return
        if (isOtherEpisodePlaying()) return
        if (isNewEpisode) {
            val newEpisodeId = MediaMetadataUtils.getEpisodeId(metadata)
            bindMediaMetadata(metadata)
            commentsViewModel.setEpisodeId(newEpisodeId)
        }
    }

    override fun onPlaybackProgress(position: Long, duration: Long) {
        super.onPlaybackProgress(position, duration)
        if (isOtherEpisodePlaying()) return
        // Regular ticks use force=false, so they are skipped while the user drags.
        updateSeekProgress(position, duration, false)
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        super.onPlaybackStateChanged(state, metadata)
        if (isOtherEpisodePlaying()) return
        updatePlaybackState(state, metadata)
    }

    // Both values are truncated to whole seconds before formatting, e.g. position 65432 ms and
    // duration 180999 ms become 65000 and 180000, so the labels change once per second. The seek
    // bar itself gets the untruncated millisecond position.
    private fun updateSeekProgress(position: Long, duration: Long, force: Boolean) {
        if (force || !seekTracking) {
            binding.inclPlayer.seekBar.setProgress(position.toInt())

            val formattedPosition = ((position / 1000).toInt() * 1000).toLong()
            val formattedDuration = ((duration / 1000).toInt() * 1000).toLong()

            val formattedPositionString = TimeFormatter.formatPosition(formattedPosition, formattedDuration)
            val formattedRemainingString = TimeFormatter.formatRemaining(formattedPosition, formattedDuration)

            binding.inclPlayer.txtPosition.setText(formattedPositionString)
            binding.inclPlayer.txtRemaining.setText(formattedRemainingString)
        }
    }

    private fun updatePlaybackState(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        // A duration override in the metadata fills the secondary bar to that length; otherwise
        // the bar shows how far the stream is buffered.
        if (MediaMetadataUtils.hasDurationOverride(metadata)) {
            binding.inclPlayer.seekBar.setSecondaryProgress(
                MediaMetadataUtils.getDurationOverrideMs(metadata).toInt()
            )
        } else {
            binding.inclPlayer.seekBar.setSecondaryProgress(state.bufferedPosition.toInt())
        }
        when (state.state) {
            // Stopped playback restores the idle look and skips the action checks below.
            PlaybackStateCompat.STATE_STOPPED -> {
                resetPlayerViews()
                return
            }
        }

        // When ACTION_PAUSE is offered, playback is running: the pause button shows and the
        // indicator animates. Without it, the play button shows and the indicator is frozen but
        // still visible.
        if (state.actions and PlaybackStateCompat.ACTION_PAUSE != 0L) {
            binding.inclPlayer.btnPlay.setVisibility(View.GONE)
            binding.inclPlayer.btnPause.setVisibility(View.VISIBLE)
            if (isOtherEpisodePlaying()) binding.playingIndicator.setVisibility(View.INVISIBLE)
            else {
                binding.playingIndicator.resume(true)
                binding.playingIndicator.setVisibility(View.VISIBLE)
            }
        } else {
            binding.inclPlayer.btnPlay.setVisibility(View.VISIBLE)
            binding.inclPlayer.btnPause.setVisibility(View.GONE)
            if (isOtherEpisodePlaying()) binding.playingIndicator.setVisibility(View.INVISIBLE)
            else {
                binding.playingIndicator.stop(true)
                binding.playingIndicator.setVisibility(View.VISIBLE)
            }
        }


        // Fast-forward support shows the forward button. The seek bar enable or disable done here
        // is overridden by the ACTION_SEEK_TO check below, which runs last.
        if (state.actions and PlaybackStateCompat.ACTION_FAST_FORWARD != 0L) {
            ContextTinter.show(binding.inclPlayer.btnForward)
            ContextTinter.enable(binding.inclPlayer.seekBar)
        } else {
            ContextTinter.hide(binding.inclPlayer.btnForward)
            ContextTinter.disable(binding.inclPlayer.seekBar)
        }

        if (state.actions and PlaybackStateCompat.ACTION_REWIND != 0L) {
            ContextTinter.show(binding.inclPlayer.btnRewind)
        } else {
            ContextTinter.hide(binding.inclPlayer.btnRewind)
        }

        // This last check decides the seek bar state; for example, FAST_FORWARD without SEEK_TO
        // leaves the bar disabled.
        if (state.actions and PlaybackStateCompat.ACTION_SEEK_TO != 0L) {
            ContextTinter.enable(binding.inclPlayer.seekBar)
        } else {
            ContextTinter.disable(binding.inclPlayer.seekBar)
        }
    }


    // True only in DETAILS mode with a known id that differs from the session's current episode;
    // PLAYER mode follows the session, so it is never "other".
    private fun isOtherEpisodePlaying(): Boolean {
        return when (opMode) {
            OpMode.DETAILS -> {
                if (episodeId == -1L) return false
                episodeId != getCurrentEpisodeId()
            }
            OpMode.PLAYER -> false
        }
    }

    // The id the screen acts on: the intent's id in DETAILS mode, the session's current id in
    // PLAYER mode. It reads the lateinit opMode, so a call before handleIntent throws.
    private fun getEpisodeId(): Long {
        return when (opMode) {
            OpMode.DETAILS -> episodeId
            OpMode.PLAYER -> getCurrentEpisodeId()
        }
    }

    // The cast throws if the container holds no EpisodeCommentPostBarFragment, so callers rely on
    // the layout having attached it.
    private fun getCommentPostBar(): EpisodeCommentPostBarFragment {
        return supportFragmentManager.findFragmentById(binding.commentPostBarContainer.id) as EpisodeCommentPostBarFragment
    }











    // Maps the download record to one of three visible views. No record, or a record that is
    // neither downloaded nor downloading, shows the download button; downloaded shows
    // imgDownloaded; downloading shows progressDownload.
    private fun updateDownloadButtons(episodeId: Long) {
        val downloadRecord = DownloadRepository.findRecord(episodeId)
        if (downloadRecord == null) {
            binding.inclHeader!!.btnDownload!!.visibility = View.VISIBLE
            binding.inclHeader!!.progressDownload!!.visibility = View.GONE
            binding.inclHeader.imgDownloaded!!.visibility = View.GONE
        } else if (DownloadStatusHelper.isDownloaded(downloadRecord)) {
            binding.inclHeader.btnDownload!!.visibility = View.GONE
            binding.inclHeader.progressDownload!!.visibility = View.GONE
            binding.inclHeader.imgDownloaded!!.visibility = View.VISIBLE
        } else if (DownloadStatusHelper.isDownloading(downloadRecord)) {
            binding.inclHeader.btnDownload!!.visibility = View.GONE
            binding.inclHeader.progressDownload!!.visibility = View.VISIBLE
            binding.inclHeader.imgDownloaded!!.visibility = View.GONE
        } else {
            binding.inclHeader.btnDownload!!.visibility = View.VISIBLE
            binding.inclHeader.progressDownload!!.visibility = View.GONE
            binding.inclHeader.imgDownloaded!!.visibility = View.GONE
        }
    }

    // While another episode plays, the labels show position 0 against this episode's duration.
    // Otherwise the session's last position is used, falling back to 0 when no state exists. The
    // seek bar max is set in milliseconds, matching the millisecond progress from
    // updateSeekProgress; toInt wraps durations above Int.MAX_VALUE ms.
    private fun updateTimeLabels(duration: Long) {
        if (isOtherEpisodePlaying()) {
            val formattedPositionString = TimeFormatter.formatPosition(0, duration)
            val formattedRemainingString = TimeFormatter.formatRemaining(0, duration)
            binding.inclPlayer.txtPosition.setText(formattedPositionString)
            binding.inclPlayer.txtRemaining.setText(formattedRemainingString)
        } else {
            val playbackStateCompat = getCurrentPlaybackState()
            if (playbackStateCompat != null) {
                val formattedPositionString =
                    TimeFormatter.formatPosition(playbackStateCompat.position, duration)
                val formattedRemainingString =
                    TimeFormatter.formatRemaining(playbackStateCompat.position, duration)

                binding.inclPlayer.txtPosition.setText(formattedPositionString)
                binding.inclPlayer.txtRemaining.setText(formattedRemainingString)
            } else {
                val formattedPositionString = TimeFormatter.formatPosition(0, duration)
                val formattedRemainingString = TimeFormatter.formatRemaining(0, duration)

                binding.inclPlayer.txtPosition.setText(formattedPositionString)
                binding.inclPlayer.txtRemaining.setText(formattedRemainingString)
            }
        }
        binding.inclPlayer.seekBar.max = duration.toInt()
    }

    private fun updateSpeedLabel(speed: Float) {
        binding.inclPlayer.btnSpeed.text = TimeFormatter.formatSpeed(speed)
    }

    // Routes adapter events: audio events to the single comment player, deletes to the view model
    // with the shown episode id, replies to the post bar. It is declared before commentAdapter so
    // it is already initialized when the adapter is built.
    private val commentListener: CommentAdapter.Companion.Listener = object : CommentAdapter.Companion.Listener {
        override fun onPauseComment(comment: CommentModel) {
            this@EpisodeDetailsPlayerActivity.pauseCommentAudio(comment)
        }

        override fun onToggleComment(comment: CommentModel) {
            this@EpisodeDetailsPlayerActivity.toggleCommentPlayback(comment)
        }

        override fun onDeleteComment(comment: CommentModel) {
            commentsViewModel.deleteComment(comment, getEpisodeId())
        }

        override fun onDeleteReply(reply: CommentReplyModel) {
            commentsViewModel.deleteCommentReply(reply, getEpisodeId())
        }

        override fun onReplyToComment(comment: CommentModel) {
            getCommentPostBar().replyToComment(comment)
        }

        override fun onReplyToReply(reply: CommentReplyModel) {
            getCommentPostBar().replyToReply(reply)
        }
    }
    // Built during activity construction, receiving the listener above and the auth token read at
    // that moment.
    private val commentAdapter: CommentAdapter = CommentAdapter(
        commentListener,
        getAuthToken()
    )
    private val expandListener: ExpandableTextView.Companion.OnLinkClickListener = object : ExpandableTextView.Companion.OnLinkClickListener {
        override fun onLinkClick(position: Long) {
            this@EpisodeDetailsPlayerActivity.playFrom(position)
        }
    }

    // Pending dragged position in ms, -1 when nothing is pending.
    private var seekProgress = -1

    // Callback from the speed dialog: applies the speed and updates the button label at once.
    override fun onSpeedSelected(speed: Float) {
        setPlaybackSpeed(speed)
        updateSpeedLabel(speed)
    }

    private var playbackSpeedDialog: PlaybackSpeedDialog? = null
    // Assigned only in handleIntent.
    private lateinit var opMode: OpMode
    private var refreshing = false

    companion object {
        /**
         * Opens DETAILS mode from string ids. A null id becomes -1, while a non-numeric string
         * makes toLong throw NumberFormatException. The comment and reply ids go into the com_id
         * and rep_id extras.
         */
        fun createIntentFromIds(
            context: Context?,
            episodeId: String?,
            commentId: String?,
            replyId: String?
        ): Intent {
            val intent = Intent(context, EpisodeDetailsPlayerActivity::class.java)
            intent.putExtra("EXTRA_FOR_DETAILS", true)
            intent.putExtra("EXTRA_EPISODE_ID", episodeId?.toLong() ?: -1)
            intent.putExtra("com_id", commentId?.toLong() ?: -1)
            intent.putExtra("rep_id", replyId?.toLong() ?: -1)
            return intent
        }

        /**
         * DETAILS mode pinned to the given episode.
         */
        fun createIntent(context: Context?, episode: EpisodeModel): Intent {
            val intent = Intent(context, EpisodeDetailsPlayerActivity::class.java)
            intent.putExtra("EXTRA_FOR_DETAILS", true)
            intent.putExtra("EXTRA_EPISODE_ID", episode.id)
            return intent
        }

        /**
         * Carries no id and no details flag, so handleIntent runs PLAYER mode on the session's
         * current episode and finishes if there is none.
         */
        fun createIntent(context: Context?, fromLockscreen: Boolean): Intent {
            val intent = Intent(context, EpisodeDetailsPlayerActivity::class.java)
            intent.putExtra("EXTRA_FROM_LOCKSCREEN", fromLockscreen)
            return intent
        }

        /**
         * Carries an id but not EXTRA_FOR_DETAILS, so handleIntent runs PLAYER mode, where
         * getEpisodeId uses the session's episode rather than this id.
         */
        fun createIntent(context: Context?, episodeId: Long): Intent {
            val intent = Intent(context, EpisodeDetailsPlayerActivity::class.java)
            intent.putExtra("EXTRA_EPISODE_ID", episodeId)
            return intent
        }

        enum class OpMode {
            PLAYER, DETAILS
        }
    }

    // Forwards the clip player's state and progress to the adapter row for that comment id.
    // onCompleted drops the reference, so the next toggle builds a new player.
    private val audioPlayerListener: CommentAudioPlayer.Companion.PlayerListener = object : CommentAudioPlayer.Companion.PlayerListener {
        override fun onStateChanged(id: Long, playbackState: CommentAudioPlayer.Companion.CommentPlayState) {
            commentAdapter.updatePlayState(
                id,
                playbackState
            )
        }

        override fun onProgress(id: Long, progress: Long, duration: Long) {
            commentAdapter.updateProgress(
                id,
                progress,
                duration
            )
        }

        override fun onCompleted() {
            commentPlayer = null
        }
    }

    // Holds at most one clip player at a time; toggleCommentPlayback replaces it when a different
    // comment is played.
    private var commentPlayer: CommentAudioPlayer? = null

    // Created on first access through the app factory; viewModel exposes the same instance to the
    // base class.
    private val commentsViewModel: EpisodeCommentsViewModel by lazy {
        ViewModelProvider(
            this,
            EpisodeCommentsViewModelFactory(application)
        ).get(EpisodeCommentsViewModel::class.java)
    }

    private fun showComments(comments: List<CommentModel>) {
        commentAdapter.setComments(comments)
        // The header count comes from CommentModel.countAll over the whole list rather than the
        // list's size.
        if (comments.isEmpty()) {
            binding.commentsHeader.setTitle(R.string.comments_header_empty)
            binding.rvComments.visibility = View.GONE
            binding.emptyComments.visibility = View.VISIBLE
        } else {
            binding.commentsHeader.title = getString(
                R.string.comments_header,
                CommentModel.countAll(comments)
            )
            binding.rvComments.visibility = View.VISIBLE
            binding.emptyComments.visibility = View.GONE
        }
    }

    // Inflated on first access, so setupViews, the handlers and getRootView all share one binding.
    private val binding  by lazy {
        EpisodeDetailsPlayerBinding.inflate(LayoutInflater.from(this))
    }

    private fun pauseCommentAudio(comment: CommentModel) {
        // No player means no clip is loaded, so there is nothing to pause.
        if (commentPlayer == null) return

        commentPlayer!!.pause(comment)
    }

    // Comments without audio are ignored. A null playback state counts as 0, which is STATE_NONE,
    // so nothing is paused. Any other active state, such as playing or buffering, pauses the
    // episode so the two audio sources do not overlap. The same comment toggles the existing
    // player; a different comment releases the old player before a new one starts.
    private fun toggleCommentPlayback(comment: CommentModel) {
        if (comment.audioUrl == null) return

        val state = getCurrentPlaybackState()?.state ?: 0
        if (state != PlaybackStateCompat.STATE_NONE &&
            state != PlaybackStateCompat.STATE_STOPPED &&
            state != PlaybackStateCompat.STATE_PAUSED
        ) {
            pausePlayback()
        }

        val player = commentPlayer
        if (player != null) {
            if (comment.id == player.comment.id) {
                player.toggle(comment)
                return
            }
            player.release()
            commentPlayer = null
        }
        commentPlayer = CommentAudioPlayer(comment, audioPlayerListener).also { it.play(comment) }
    }

    override val viewModel: EpisodeCommentsViewModel get() {
        return commentsViewModel
    }

    override fun isMiniPlayerEnabled() = false

    override fun getRootView(): View {
        return binding.root
    }

    // Premium-organization users get the comments header, list and post bar hidden and the
    // disabled notice shown; everyone else gets the reverse. Without a session user nothing
    // changes.
    private fun updateCommentVisibility() {
        val user = getSessionUser()?.data ?: return
        if (user.isPremiumOrganization()) {
            binding.commentsHeader.visibility = View.GONE
            binding.commentsLayout.visibility = View.GONE
            binding.commentsDisabledView.visibility = View.VISIBLE
            binding.commentPostBarContainer.visibility = View.GONE
        } else {
            binding.commentsHeader.visibility = View.VISIBLE
            binding.commentsLayout.visibility = View.VISIBLE
            binding.commentsDisabledView.visibility = View.GONE
            binding.commentPostBarContainer.visibility = View.VISIBLE
        }
    }

    // Shared sink for both data sources: the EpisodeModel at intent time and MediaMetadataCompat
    // on a track change. A null or empty description hides the expandable text, a missing stored
    // rating shows 0 stars, and the duration sets the labels and seek bar range through
    // updateTimeLabels.
    private fun bindEpisode(
        episodeId: Long,
        subtitle: String,
        title: String,
        description: String?,
        date: String?,
        imageUrl: String,
        durationInMs: Long
    ) {
        binding.collapsingToolbar!!.title = title
        binding.toolbar!!.title = title
        val formattedDate = DateHelper.formatDate(
            date,
            DateHelper.DATE_FORMAT
        )
        binding.inclHeader!!.txtDate!!.text = formattedDate
        binding.inclHeader.txtSubtitle!!.text = subtitle
        if (description == null || description.isEmpty()) {
            binding.inclHeader.txtDescription!!.visibility = View.GONE
        } else {
            binding.inclHeader.txtDescription!!.visibility = View.VISIBLE
            binding.inclHeader.txtDescription.setExpandableText(description)
        }
        ImageLoader.load(this, imageUrl, binding.inclHeader.imgEpisode)
        updateDownloadButtons(episodeId)
        val rating = RatingsHelper.getRating(episodeId)
        binding.inclHeader!!.ratingBar!!.rating = (rating?.rating ?: 0).toFloat()
        updateTimeLabels(durationInMs)
    }

    // Used on a track change, taking the duration from the metadata's override value.
    private fun bindMediaMetadata(metadata: MediaMetadataCompat) {
        bindEpisode(
            MediaMetadataUtils.getEpisodeId(metadata),
            MediaMetadataUtils.getSubtitle(metadata),
            MediaMetadataUtils.getTitle(metadata),
            MediaMetadataUtils.getDescription(metadata),
            MediaMetadataUtils.getCreatedAt(metadata),
            MediaMetadataUtils.getImageUrl(metadata),
            MediaMetadataUtils.getDurationOverrideMs(metadata)
        )
    }

    // Passes name as the subtitle argument and organizationName as the title argument, so both
    // toolbars show the organization name.
    private fun bindEpisodeModel(episode: EpisodeModel) {
        bindEpisode(
            episode.id,
            episode.name,
            episode.organizationName,
            episode.description,
            episode.createdAt,
            episode.imageUrl,
            episode.durationInMs
        )
    }



    // A back press that only clears focus from the comment input is consumed; otherwise the
    // activity finishes with the slide-down animation.
    override fun onBackPressed() {
        if (getCommentPostBar().clearInputFocus()) return
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
    }
}

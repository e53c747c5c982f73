/*
 * Plays comment audio through one MediaPlayer and reports to a listener: state changes keyed by
 * comment id, position and duration every 20 ms while playing, and completion. play resumes the
 * comment already loaded, or else stops the current one and prepares the new URL asynchronously.
 * Progress comes from a Runnable that reposts itself on a Handler, and every pause, switch and
 * reset removes it. currentCommentId and isPrepared decide whether play loads or resumes.
 */
package com.allafen.util.player

import android.media.MediaPlayer
import android.os.Handler
import com.allafen.model.remote.CommentModel
import com.allafen.util.player.CommentAudioPlayer.Companion.CommentPlayState.*
import com.allafen.util.Logger

class CommentAudioPlayer(val comment: CommentModel, val listener: PlayerListener) {
	private val mediaPlayer = MediaPlayer()

	/**
	 * Becomes true when a prepareAsync completes.
	 */
	private var isPrepared = false
	/**
	 * -1 means nothing has been loaded yet.
	 */
	private var currentCommentId: Long = -1L

	/**
	 * Before preparation there is no real duration, so 1000 ms is reported, e.g. as the total for
	 * the zero progress sent while loading.
	 */
	private val duration: Long
		get() = if (isPrepared) mediaPlayer.duration.toLong() else 1000L

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the player.
	 */
	var handler = Handler()

	private val progressRunnable = object : Runnable {
		override fun run() {
			val position = mediaPlayer.currentPosition.toLong()

			val duration = duration

			listener.onProgress(currentCommentId, position, duration)

			// Self-repost keeps ticks going until removeCallbacks stops them.
			handler.postDelayed(this, MS_UPDATE_TIME)
		}
	}

	fun pause(comment: CommentModel) {
		listener.onStateChanged(currentCommentId, PAUSED)

		handler.removeCallbacks(progressRunnable)
		mediaPlayer.pause()
	}

	fun play(comment: CommentModel) {
		// Comments without an audio URL are ignored.
		val commentMediaUrl = comment.audioUrl ?: return

		if (comment.id == currentCommentId) {
			startPlayback(comment)
			return
		}

		val duration = duration

		// Skipped on the first play, when nothing has been loaded.
		if (currentCommentId != -1L) {
			mediaPlayer.reset()
			handler.removeCallbacks(progressRunnable)

			listener.onStateChanged(currentCommentId, STOPPED)
		}

		currentCommentId = comment.id
		
		mediaPlayer.setDataSource(commentMediaUrl)
		// Loading finishes later in onPrepared, which starts playback; LOADING is reported
		// meanwhile.
		mediaPlayer.prepareAsync()

		listener.onProgress(currentCommentId, 0, duration)

		listener.onStateChanged(currentCommentId, LOADING)

		mediaPlayer.setOnPreparedListener {
			isPrepared = true

			startPlayback(comment)
		}

		mediaPlayer.setOnCompletionListener {
			reset()

			listener.onStateChanged(currentCommentId, STOPPED)

			listener.onCompleted()
		}

		mediaPlayer.setOnErrorListener { _, what, extra ->
			mediaPlayer.stop()

			Logger.e("comment player error code $what - $extra")

			// Returning false makes MediaPlayer also call the completion listener.
			false
		}
	}

	/** Pauses the comment while it plays, else plays it. */
	fun toggle(comment: CommentModel) {
		if (mediaPlayer.isPlaying) pause(comment) else play(comment)
	}

	/** Stops the comment and frees the player; it plays no more. */
	fun release() {
		reset()
		if (!isPrepared) mediaPlayer.release()
	}

	private fun startPlayback(comment: CommentModel) {
		// Only the current comment starts, so a prepare callback for a replaced comment does
		// nothing.
		if (comment.id == currentCommentId) {
			mediaPlayer.start()

			handler.postDelayed(progressRunnable, 0L)

			listener.onStateChanged(currentCommentId, PLAYING)
		}
	}
	
	/**
	 * Shared by completion and release: reports STOPPED, stops the ticks and, once prepared, frees
	 * the player.
	 */
	private fun reset() {
		listener.onStateChanged(currentCommentId, STOPPED)

		handler.removeCallbacks(progressRunnable)

		if (isPrepared) {
			mediaPlayer.reset()
			mediaPlayer.release()
		}
	}
	
	companion object {
		/**
		 * 20 ms between ticks is about 50 progress updates per second.
		 */
		const val MS_UPDATE_TIME = 20L

		interface PlayerListener {
			fun onStateChanged(commentId: Long, state: CommentPlayState)
			fun onProgress(commentId: Long, position: Long, duration: Long)
			fun onCompleted()
		}

		enum class CommentPlayState {
			STOPPED,
			PLAYING,
			PAUSED,
			LOADING;
		}
	}
}

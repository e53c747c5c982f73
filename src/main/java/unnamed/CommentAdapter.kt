/*
 * Shows an episode's comments in one RecyclerView, each comment followed by its replies in a flat
 * list. setComments builds the rows. updatePlayState and updateProgress keep per-comment player
 * state, then redraw only that comment's row. RowHolder reads that state when it binds a comment.
 * Each tap goes to Listener with the comment or reply it was made on.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.R
import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.CommentReplyModel
import com.allafen.util.player.CommentAudioPlayer.Companion.CommentPlayState

/**
 * An episode's comments, each followed by its replies. Delete shows on the rows whose e-mail is the
 * signed-in user's ([authToken], the session's uid). A comment with audio has its player: play,
 * pause, loading and progress, as the comment player reports them.
 */
class CommentAdapter(
    private val listener: Listener,
    private val authToken: String?
) : RecyclerView.Adapter<CommentAdapter.RowHolder>() {

    /**
     * Holds CommentModel and CommentReplyModel items together, so the type of each item decides
     * its view type and how it binds.
     */
    private val rows = mutableListOf<Any>()
    /**
     * Keyed by comment id. setComments does not clear it, so a comment keeps its state across a
     * reload. An id that has no entry binds as STOPPED.
     */
    private val playStates = mutableMapOf<Long, CommentPlayState>()
    /**
     * Holds position to duration for each comment id. A comment with no entry binds as 0 to 0,
     * which gives an empty seek bar.
     */
    private val progress = mutableMapOf<Long, Pair<Long, Long>>()

    /**
     * Comments A (replies r1, r2) and B become the rows A, r1, r2, B. A null reply list adds
     * nothing.
     */
    fun setComments(comments: List<CommentModel>) {
        rows.clear()
        comments.forEach { comment ->
            rows.add(comment)
            rows.addAll(comment.commentReplies.orEmpty())
        }
        // This is a full refresh, because every row position may have moved.
        notifyDataSetChanged()
    }

    /**
     * The state is stored even when the comment isn't listed yet, and it shows once the comment is
     * bound.
     */
    fun updatePlayState(id: Long, state: CommentPlayState) {
        playStates[id] = state
        notifyCommentChanged(id)
    }

    fun updateProgress(id: Long, position: Long, duration: Long) {
        progress[id] = position to duration
        notifyCommentChanged(id)
    }

    private fun notifyCommentChanged(id: Long) {
        // This is a linear scan. The type check keeps a reply that shares the id from being
        // redrawn instead of its comment.
        val index = rows.indexOfFirst { it is CommentModel && it.id == id }
        if (index != -1) notifyItemChanged(index)
    }

    override fun getItemCount() = rows.size

    /**
     * Any row that isn't a CommentModel is taken as a reply.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is CommentModel) COMMENT else REPLY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val layout = if (viewType == COMMENT) R.layout.item_episode_comment else R.layout.item_episode_comment_reply
        return RowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        when (val row = rows[position]) {
            is CommentModel -> holder.bindComment(row)
            is CommentReplyModel -> holder.bindReply(row)
        }
    }

    /**
     * This is an inner class, so binding can reach listener, authToken, playStates and progress.
     * Both layouts must have these four views.
     */
    inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txtEmail: TextView = view.findViewById(R.id.txtEmail)
        private val txtComment: TextView = view.findViewById(R.id.txtComment)
        private val btnReply: Button = view.findViewById(R.id.btnReply)
        private val btnDelete: Button = view.findViewById(R.id.btnDelete)

        fun bindComment(comment: CommentModel) {
            bindText(comment.email, comment.comment)
            btnReply.setOnClickListener { listener.onReplyToComment(comment) }
            btnDelete.setOnClickListener { listener.onDeleteComment(comment) }

            // The audio views are looked up only here, so only the comment layout needs them.
            val audio: View = itemView.findViewById(R.id.layoutAudio)
            audio.visibility = if (comment.audioUrl == null) View.GONE else View.VISIBLE
            val state = playStates[comment.id] ?: CommentPlayState.STOPPED
            val btnPlay: Button = itemView.findViewById(R.id.btnPlay)
            val btnPause: Button = itemView.findViewById(R.id.btnPause)
            val loading: ProgressBar = itemView.findViewById(R.id.progressLoading)
            // STOPPED or PAUSED shows play, PLAYING shows pause, and LOADING shows only the
            // spinner.
            btnPlay.visibility = if (state == CommentPlayState.STOPPED || state == CommentPlayState.PAUSED) View.VISIBLE else View.GONE
            btnPause.visibility = if (state == CommentPlayState.PLAYING) View.VISIBLE else View.GONE
            loading.visibility = if (state == CommentPlayState.LOADING) View.VISIBLE else View.GONE
            // The play button asks for a toggle rather than a plain start.
            btnPlay.setOnClickListener { listener.onToggleComment(comment) }
            btnPause.setOnClickListener { listener.onPauseComment(comment) }

            val seekBar: SeekBar = itemView.findViewById(R.id.seekBar)
            // For example, progress 15000 of 60000 sets max 60000 and progress 15000, which fills
            // a quarter of the bar.
            val (position, duration) = progress[comment.id] ?: (0L to 0L)
            seekBar.max = duration.toInt()
            seekBar.progress = position.toInt()
        }

        /**
         * Reply rows leave the audio views alone, because the reply layout is bound without them.
         */
        fun bindReply(reply: CommentReplyModel) {
            bindText(reply.email, reply.comment)
            btnReply.setOnClickListener { listener.onReplyToReply(reply) }
            btnDelete.setOnClickListener { listener.onDeleteReply(reply) }
        }

        /**
         * A null email always hides delete, even when authToken is also null.
         */
        private fun bindText(email: String?, text: String?) {
            txtEmail.text = email
            txtComment.text = text
            btnDelete.visibility = if (email != null && email == authToken) View.VISIBLE else View.GONE
        }
    }

    /**
     * These are the view types that getItemViewType returns and onCreateViewHolder maps to
     * layouts.
     */
    companion object {
        private const val COMMENT = 0
        private const val REPLY = 1

        interface Listener {
            fun onPauseComment(comment: CommentModel)
            fun onToggleComment(comment: CommentModel)
            fun onDeleteComment(comment: CommentModel)
            fun onDeleteReply(reply: CommentReplyModel)
            fun onReplyToComment(comment: CommentModel)
            fun onReplyToReply(reply: CommentReplyModel)
        }
    }
}

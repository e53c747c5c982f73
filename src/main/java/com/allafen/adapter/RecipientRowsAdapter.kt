/*
 * Subclasses supply rows(), which is read afresh for every count and bind. A row is ticked when
 * its user's email is among the chosen users' emails, so matching goes by email, not by object.
 */
package com.allafen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.model.remote.UserSearchModel

/** Rows of users to send a message to, ticked when chosen; a tap on a row is handed to [onUserTapped]. */
abstract class RecipientRowsAdapter(private val onUserTapped: (UserSearchModel) -> Unit) :
    RecyclerView.Adapter<RecipientRowsAdapter.Row>() {

    class Row(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    /**
     * Starts empty, so no row is ticked until setSelectedRecipients is called. Repeated emails in
     * its list collapse to one entry.
     */
    private var selected: Set<String?> = emptySet()

    /** The users listed, in order. */
    protected abstract fun rows(): List<UserSearchModel>

    fun setSelectedRecipients(list: List<UserSearchModel>) {
        selected = list.map { it.email }.toSet()
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)
        return Row(view as CheckedTextView)
    }

    override fun onBindViewHolder(holder: Row, position: Int) {
        val user = rows()[position]
        holder.text.text = user.email
        holder.text.isChecked = user.email in selected
        // A tap only reports the user; the row's tick changes only when setSelectedRecipients is
        // next called.
        holder.text.setOnClickListener { _: View -> onUserTapped(user) }
    }
}

/*
 * Taps go to the listener's onUserSelected, and either setter redraws every row.
 */
package com.allafen.adapter

import com.allafen.model.remote.UserSearchModel

/** The recent recipients first, then everyone else. */
class UserSelectAdapter(listener: Listener) : RecipientRowsAdapter(listener::onUserSelected) {

    interface Listener {
        fun onUserSelected(user: UserSearchModel)
    }

    private var recent: List<UserSearchModel> = emptyList()
    private var others: List<UserSearchModel> = emptyList()

    fun setRecentRecipients(list: List<UserSearchModel>) {
        recent = list.toList()
        notifyDataSetChanged()
    }

    fun setSearchResults(list: List<UserSearchModel>) {
        others = list.toList()
        notifyDataSetChanged()
    }

    /**
     * Drops results whose email a recent row already has. For example, recent [a, b] and results
     * [b, c] give rows a, b, c. Repeats within the results stay.
     */
    override fun rows() = recent + others.filter { user -> recent.none { it.email == user.email } }
}

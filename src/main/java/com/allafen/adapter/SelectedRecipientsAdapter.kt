/*
 * Shows search results in the given order from a copy taken on each set. Taps go to the listener's
 * onUserSelected.
 */
package com.allafen.adapter

import com.allafen.model.remote.UserSearchModel

/** The users that a search found. */
class SelectedRecipientsAdapter(listener: Listener) : RecipientRowsAdapter(listener::onUserSelected) {

    interface Listener {
        fun onUserSelected(user: UserSearchModel)
    }

    private var results: List<UserSearchModel> = emptyList()

    fun setSearchResults(list: List<UserSearchModel>) {
        results = list.toList()
        notifyDataSetChanged()
    }

    override fun rows() = results
}

/*
 * Backs an episode comment screen: it loads the episode's comments, posts new comments or replies
 * with tagged users, deletes comments and replies, loads the user list used for tagging, and reads
 * a stored rating. Every network method follows one path: clear errors, get an auth header
 * (returning silently if there is none), set progress on, await the repo call on the IO
 * dispatcher, then switch to Main to clear progress and publish the result. A successful post or
 * delete calls fetchCommentList again, so the list shown is reloaded from the server. setEpisodeId
 * should come first, since episodeId starts at -1 and submitComment refuses to post until it
 * changes.
 */
package com.allafen.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.CommentReplyModel
import com.allafen.model.remote.UserSearchModel
import com.allafen.model.remote.request.PostEpisodeCommentReplyRequestParams
import com.allafen.model.remote.request.PostEpisodeCommentRequestParams
import com.allafen.repo.EpisodeCommentsRepo
import com.allafen.repo.UserListRepo
import com.allafen.util.await
import com.allafen.util.data.RatingsHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ApiResult
import com.allafen.viewmodel.BaseViewModel
import unnamed.EventLiveData as SingleLiveEvent

class EpisodeCommentsViewModel(
    application: Application,
    private val repo: EpisodeCommentsRepo,
    private val userRepo: UserListRepo
) : BaseViewModel(application) {
    /**
     * -1 means no episode has been set; submitComment returns early while it holds, but
     * fetchCommentList and submitCommentReply send whatever value is here.
     */
    private var episodeId: Long = -1
    private val episodeIdData = MutableLiveData(episodeId)
    private val episodeIdLive: LiveData<Long>
        get() = episodeIdData

    private val ratingData = MutableLiveData<Int>(0)
    private val ratingLive: LiveData<Int> get() = ratingData

    private val commentsData = MutableLiveData(listOf<CommentModel>())
    private val commentsLive: LiveData<List<CommentModel>>
        get() = commentsData

    /**
     * -1 routes submit to a top-level comment; any other value makes submit post a reply under
     * that parent. Nothing in this class resets it after a post, so later submits stay replies
     * until setReplyParentId(-1) is called.
     */
    private var replyParentId: Long = -1

    /**
     * Starts false and is set to true after a successful comment or reply post.
     */
    private val commentPostedData = SingleLiveEvent(false)
    private val commentPostedLive: LiveData<Boolean>
        get() = commentPostedData

    private val usersData = MutableLiveData(listOf<UserSearchModel>())
    private val usersLive: LiveData<List<UserSearchModel>>
        get() = usersData

    fun getCommentPosted(): LiveData<Boolean> {
        return commentPostedLive
    }

    fun getComments(): LiveData<List<CommentModel>> {
        return commentsLive
    }

    fun getRating(): LiveData<Int> {
        return ratingLive
    }

    fun getUsers(): LiveData<List<UserSearchModel>> {
        return usersLive
    }

    /**
     * Deletes by comment.id and, on success, reloads the whole list from the server instead of
     * removing the item locally; on failure only the progress flag changes.
     */
    fun deleteComment(comment: CommentModel, id: Long) {
        clearErrors()
        val header = authHeader() ?: return
        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val response = repo.deleteComment(header, comment.id).await()
                withContext(Dispatchers.Main) {
                    progressData.value = false
                    if (response is ApiResult.Success) {
                        fetchCommentList()
                    }
                }
            }
        }
    }

    /**
     * Same flow as deleteComment but sends reply.id to the reply delete call.
     */
    fun deleteCommentReply(reply: CommentReplyModel, id: Long) {
        clearErrors()
        val header = authHeader() ?: return
        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val response = repo.deleteCommentReply(header, reply.id).await()
                withContext(Dispatchers.Main) {
                    progressData.value = false
                    if (response is ApiResult.Success) {
                        fetchCommentList()
                    }
                }
            }
        }
    }

    /**
     * Success replaces the list and Error empties it, so a failed fetch also clears comments
     * already on screen; any other result kind leaves the list as it was.
     */
    fun fetchCommentList() {
        clearErrors()
        val header = authHeader() ?: return

        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val result = repo.fetchCommentList(header, episodeId).await()
                withContext(Dispatchers.Main) {
                    progressData.value = false

                    if (result is ApiResult.Success) {
                        commentsData.value = result.data
                    } else if (result is ApiResult.Error) {
                        commentsData.value = listOf()
                    }
                }
            }
        }
    }

    fun fetchUsersList() {
        clearErrors()
        val header = authHeader() ?: return

        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val result = userRepo.searchUsers(header, "").await()
                withContext(Dispatchers.Main) {
                    progressData.value = false

                    if (result is ApiResult.Success) {
                        // Each returned recipient becomes a UserSearchModel with its email, its id
                        // turned into a string and isEnabled false. A null or empty data field
                        // still publishes an empty list, while an Error result leaves the previous
                        // users in place.
                        val newList = mutableListOf<UserSearchModel>()

                        result.data.data?.let {
                            if (it.count() > 0) {
                                for (recipient in it) {
                                    val model = UserSearchModel()
                                    model.email = recipient.email
                                    model.userId = "${recipient.id}"
                                    model.isEnabled = false
                                    newList.add(model)
                                }
                            }
                        }

                        usersData.value = newList
                    }
                }
            }
        }
    }

    /**
     * Reloading users is the same as fetching them again.
     */
    override fun reloadUsers() {
        fetchUsersList()
    }

    fun loadRating() {
        val ratingModel = RatingsHelper.getRating(episodeId)
        // An episode with no stored rating shows 0.
        ratingData.value = ratingModel?.rating ?: 0
    }

    fun submit(comment: String, taggedEmails: List<String>) {
        // Without a selected parent comment the text is posted as a new comment
        if (replyParentId == -1L) {
            submitComment(comment, taggedEmails)
            return
        }
        submitCommentReply(comment, taggedEmails)
    }

    fun submitComment(comment: String, taggedEmails: List<String>) {
        clearErrors()
        val header = authHeader() ?: return
        if (episodeId == -1L) {
            return
        }
        // Tagged emails are matched against the loaded users and mapped to their ids, keeping the
        // users' list order. Example: users a (id 3) and b (id 7), tagged [b, a], gives "3,7".
        // Emails not in the loaded list are dropped, and with no match the string is null.
        val taggedUserIds =
            usersData.value?.filter { taggedEmails.contains(it.email) }?.map { it.userId }
        val taggedIdString = if (taggedUserIds?.isNotEmpty() == true) {
            taggedUserIds.joinToString(",")
        } else null

        // The tag string, or null, travels with the text in the request body; the episode id goes
        // to the repo separately.
        val requestModel = PostEpisodeCommentRequestParams(comment, taggedIdString)
        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val result = repo.postComment(header, episodeId, requestModel).await()
                withContext(Dispatchers.Main) {
                    progressData.value = false
                    if (result is ApiResult.Success) {
                        commentPostedData.value = true
                        fetchCommentList()
                    }
                }
            }
        }
    }

    fun submitCommentReply(comment: String, taggedEmails: List<String>) {
        clearErrors()
        val header = authHeader() ?: return
        // Tag ids are built the same way as in submitComment, so a reply can tag only users
        // already loaded by fetchUsersList.
        val taggedUserIds =
            usersData.value?.filter { taggedEmails.contains(it.email) }?.map { it.userId }
        val taggedIdString = if (taggedUserIds?.isNotEmpty() == true) {
            taggedUserIds.joinToString(",")
        } else null

        // The reply carries replyParentId, which submit has already checked is not -1; episodeId
        // is not checked here.
        val requestModel = PostEpisodeCommentReplyRequestParams(comment, taggedIdString, replyParentId)
        viewModelScope.launch {
            progressData.value = true
            withContext(Dispatchers.IO) {
                val result = repo.postCommentReply(header, episodeId, requestModel).await()
                withContext(Dispatchers.Main) {
                    progressData.value = false
                    if (result is ApiResult.Success) {
                        commentPostedData.value = true
                        fetchCommentList()
                    }
                }
            }
        }
    }

    fun setReplyParentId(parentId: Long) {
        replyParentId = parentId
    }

    fun setEpisodeId(id: Long) {
        // Setting the id already held does nothing, so repeated calls with one id trigger a single
        // fetch.
        if (episodeId != id) {
            episodeId = id
            // The field is updated before fetchCommentList runs because the fetch reads the field,
            // not the LiveData.
            episodeIdData.value = id

            fetchCommentList()
        }
    }
}

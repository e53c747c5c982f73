/*
 * Holds the settings screen's state: the notification and preference switches, the feedback result
 * and the signed-out signal, each exposed as read-only LiveData over a private mutable holder.
 * refreshSettings reads only locally stored values. Every server call first clears errors and
 * needs authHeader(), returning before any request when it is null. It then sets loadingState,
 * awaits the repo call and, back on the main thread, clears loading before publishing the outcome.
 */
package com.allafen.viewmodel

import android.app.Application
import android.provider.Settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.allafen.StoryboardApplication
import com.allafen.model.remote.NotificationSettingModel
import com.allafen.model.remote.request.SendFeedbackParams
import com.allafen.repo.SettingsRepo
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.data.SettingsHelper
import com.allafen.util.await
import com.allafen.viewmodel.BaseViewModel as BasePodcastViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.EventLiveData
import unnamed.ApiResult

class SettingsViewModel(application: Application, private val repo: SettingsRepo) :
    BasePodcastViewModel(application) {

    /**
     * Plain copies of the switch values; notificationEnabled is also read when building the update
     * request, so every change writes the field, SettingsHelper and LiveData together.
     */
    private var preferenceEnabled = false
    private var notificationEnabled = false

    private val notificationEnabledState: MutableLiveData<Boolean> = MutableLiveData(false)
    val notificationEnabledLiveData: LiveData<Boolean>
        get() = notificationEnabledState

    private val preferenceEnabledState: MutableLiveData<Boolean> = MutableLiveData(false)

    val preferenceEnabledLiveData: LiveData<Boolean>
        get() = preferenceEnabledState

    private val signedOutState: EventLiveData<Boolean> = EventLiveData(false)
    val signedOutLiveData: LiveData<Boolean>
        get() = signedOutState


    /**
     * First is true only after a successful feedback send, second is the server's message and may
     * be null; clearCommentResult restores this same (false, null) start value.
     */
    private val commentResultState: MutableLiveData<Pair<Boolean, String?>> = MutableLiveData(Pair(false, null))
    val commentResultLiveData: LiveData<Pair<Boolean, String?>>
        get() = commentResultState


    /**
     * Makes no network request; the server's notification setting is loaded only by
     * fetchNotificationSettings.
     */
    override fun refreshSettings() {
        loadNotificationSetting()
        loadPreference()
    }

    fun loadPreference() {
        preferenceEnabled = SettingsHelper.isPreferenceEnabled()
        preferenceEnabledState.value = preferenceEnabled
    }

    fun loadNotificationSetting() {
        notificationEnabled = SettingsHelper.isNotificationEnabled()
        notificationEnabledState.value = notificationEnabled
    }

    fun setPreferenceEnabled(enabled: Boolean) {
        preferenceEnabled = enabled
        SettingsHelper.setPreferenceEnabled(enabled)
        preferenceEnabledState.value = preferenceEnabled
    }

    fun submitComment(comment: String) {
        clearErrors()
        val auth = authHeader() ?: return
        viewModelScope.launch {
            loadingState.value = true
            withContext(Dispatchers.IO) {
                // The suffix goes on every comment, so "Great app" is sent as "Great app (From
                // Android)".
                val param = SendFeedbackParams(comment + " (From Android)", "Setting")
                val result = repo.sendFeedback(auth, param).await()
                // LiveData.value may only be set on the main thread, hence the switch back from IO
                // before touching any state.
                withContext(Dispatchers.Main) {
                    loadingState.value = false
                    if (result is ApiResult.Success) {
                        val msg = result.data.message
                        commentResultState.value = Pair(true, msg)
                    }
                }
            }
        }
    }

    fun clearCommentResult() {
        commentResultState.value = Pair(false, null)
    }

    fun fetchNotificationSettings() {
        clearErrors()
        val auth = authHeader() ?: return
        viewModelScope.launch {
            loadingState.value = true
            // Unlike the other calls this awaits on the viewModelScope dispatcher without moving
            // to IO; a null androidAlertEnable in the reply counts as disabled.
            val result = repo.fetchNotificationsSettings(auth).await()
            loadingState.value = false
            if (result is ApiResult.Success) {
                notificationEnabled = result.data.androidAlertEnable ?: false
                SettingsHelper.setNotificationEnabled(notificationEnabled)
                notificationEnabledState.value = notificationEnabled
            }
        }

    }

    fun updateNotificationSettings(enabled: Boolean){
        clearErrors()
        val auth = authHeader() ?: return
        viewModelScope.launch {
            loadingState.value = true
            // Not cancelled with the view model: the screen that asks may close at once.
            withContext(Dispatchers.IO + NonCancellable){
                val application = getApplication<StoryboardApplication>()
                val udid = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
                val param = NotificationSettingModel().apply {
                    this.androidAlertEnable = enabled
                    this.androidDeviceToken = FirebaseCacheHelper.getFcmToken()
                    this.deviceUdid = udid
                    // Sends the value held before this change, not the new choice, which travels
                    // only in androidAlertEnable.
                    this.notificationEnabled = this@SettingsViewModel.notificationEnabled
                }
                val result = repo.updateNotificationsSettings(auth, param).await()

                withContext(Dispatchers.Main) {
                    loadingState.value = false
                    if (result is ApiResult.Success) {
                        // The switch follows the server's cachedData rather than the requested
                        // value, so a reply without cachedData or the field shows it off even when
                        // enabled was true.
                        this@SettingsViewModel.notificationEnabled = result.data.cachedData?.androidAlertEnable ?: false
                        SettingsHelper.setNotificationEnabled(this@SettingsViewModel.notificationEnabled)
                        notificationEnabledState.value = this@SettingsViewModel.notificationEnabled
                    }
                }
            }
        }

    }


    fun callSignOutApi() {
        clearErrors()
        val auth = authHeader() ?: return
        viewModelScope.launch {
            loadingState.value = true
            withContext(Dispatchers.IO) {
                // The cached FCM token goes with the sign-out request so the server can match this
                // device.
                val token  = FirebaseCacheHelper.getFcmToken()
                val result = repo.signOut(auth, token).await()

                // The signed-out state is set whatever the server answered
                withContext(Dispatchers.Main) {
                    // Set before loading is cleared, so an observer reacting to loading false
                    // already sees the signed-out value.
                    signedOutState.value = true
                    loadingState.value = false
                }

            }
        }
    }

}

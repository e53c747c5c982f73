package com.allafen.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.AuthRepo
import com.allafen.repo.EpisodeCommentsRepo
import com.allafen.repo.GroupDetailsRepo
import com.allafen.repo.HelpRepo
import com.allafen.repo.RecordRepo
import com.allafen.repo.UserListRepo
import com.allafen.repo.SettingsRepo
import com.allafen.viewmodel.authentication.ConfirmCodeViewModel
import com.allafen.viewmodel.authentication.ForgotPasswordViewModel
import com.allafen.viewmodel.authentication.HelpViewModel
import com.allafen.viewmodel.authentication.LoginSignupEmailViewModel
import com.allafen.viewmodel.authentication.LoginSignupPasswordViewModel
import com.allafen.viewmodel.authentication.SetPasswordViewModel
import com.allafen.viewmodel.authentication.SsoLoginViewModel
import com.allafen.model.remote.RecordApi
import com.allafen.viewmodel.record.PostAudioCommentViewModel
import com.allafen.viewmodel.record.PostAudioMessageViewModel
import com.allafen.viewmodel.record.PostPodcastViewModel
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import unnamed.AuthApi
import unnamed.ContentApi
import unnamed.EpisodeCommentsApi
import unnamed.HelpApi
import unnamed.RecordAudioViewModel
import unnamed.UserListApi
import unnamed.SettingsApi

/** The one view-model factory: builds each of the app's view models with its repos over ApiClient's Retrofit. */
class AppViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    private fun authRepo() = AuthRepo(ApiClient.getClient().create(AuthApi::class.java))

    private fun recordRepo() = RecordRepo(ApiClient.getClient().create(RecordApi::class.java))

    private fun userListRepo() = UserListRepo(ApiClient.getClient().create(UserListApi::class.java))

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: ViewModel = when (modelClass) {
            LoginSignupEmailViewModel::class.java -> LoginSignupEmailViewModel(application, authRepo())
            LoginSignupPasswordViewModel::class.java -> LoginSignupPasswordViewModel(application, authRepo())
            ConfirmCodeViewModel::class.java -> ConfirmCodeViewModel(application, authRepo())
            SetPasswordViewModel::class.java -> SetPasswordViewModel(application, authRepo())
            ForgotPasswordViewModel::class.java -> ForgotPasswordViewModel(application, authRepo())
            SsoLoginViewModel::class.java -> SsoLoginViewModel(application, authRepo())
            HelpViewModel::class.java -> HelpViewModel(application, HelpRepo(ApiClient.getClient().create(HelpApi::class.java)))
            RecordingFlowViewModel::class.java -> RecordingFlowViewModel(application, RecordRepo(ApiClient.getClient().create(RecordApi::class.java)))
            RecordAudioViewModel::class.java -> RecordAudioViewModel(application)
            RecordAudioCropViewModel::class.java -> RecordAudioCropViewModel(application)
            PostAudioCommentViewModel::class.java -> PostAudioCommentViewModel(application, recordRepo(), userListRepo())
            PostAudioMessageViewModel::class.java -> PostAudioMessageViewModel(application, recordRepo(), userListRepo())
            PostPodcastViewModel::class.java -> PostPodcastViewModel(application, recordRepo())
            SettingsViewModel::class.java -> SettingsViewModel(application, SettingsRepo(ApiClient.getClient().create(SettingsApi::class.java)))
            EpisodeCommentsViewModel::class.java -> EpisodeCommentsViewModel(application,
                EpisodeCommentsRepo(ApiClient.getClient().create(EpisodeCommentsApi::class.java)), userListRepo())
            GroupDetailsViewModel::class.java -> GroupDetailsViewModel(application, GroupDetailsRepo(ApiClient.getClient().create(ContentApi::class.java)))
            else -> throw IllegalArgumentException("Unknown view model: " + modelClass.name)
        }
        return viewModel as T
    }
}

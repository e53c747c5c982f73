/*
 * Runs the splash screen flow: once an app-init LiveData passed to observeAppInit emits true, it
 * either runs AppInit.initialize() off the main thread while reporting loading, or goes straight
 * on if AppInit is already ready. One second later it emits a navigation event to MainActivity or
 * IntroSlidesActivity, depending on stored auth state. observeAppInit must run before the
 * ViewModel is cleared, because onCleared reads the lateinit property it sets.
 */
package com.allafen.viewmodel.authentication

import android.app.Activity
import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.allafen.activity.MainActivity
import com.allafen.activity.authentication.IntroSlidesActivity
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppInit
import unnamed.EventLiveData

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
    }

    private val loading = MutableLiveData<Boolean>(null)

    val loadingLiveData: LiveData<Boolean>
        get() = loading

    private val mutableNavigation = EventLiveData<Pair<Boolean, Class<out Activity>>>(null)

    val navigation: EventLiveData<Pair<Boolean, Class<out Activity>>>
        get() = mutableNavigation

    private val initObserver = Observer<Boolean> {
        onInitChanged(it)
    }

    private fun onInitChanged(initialized: Boolean?) {
        // Comparing against true treats both null and false as "not ready", so only a true
        // emission starts initialization.
        if (true == initialized) {
            postponeInit()
        }
    }

    private fun navigateByAuthState() {
        val authHeader = loadAuthHeader()
        val user = getUser()
        // Both a stored auth header and a user are required; if either is missing the user is sent
        // to the intro slides.
        if (authHeader != null && user != null) {
            mutableNavigation.value = Pair(true, MainActivity::class.java)
        } else {
            mutableNavigation.value = Pair(true, IntroSlidesActivity::class.java)
        }
    }

    override fun onCleared() {
        super.onCleared()
        applicationInitLiveData.removeObserver(initObserver)
    }

    lateinit var applicationInitLiveData: LiveData<Boolean>
    fun observeAppInit(liveDataInit: LiveData<Boolean>) {
        applicationInitLiveData = liveDataInit
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        applicationInitLiveData.observeForever(initObserver)
    }

    private fun scheduleNavigation() {
        // Handler() binds to the calling thread's looper; both callers run on the main thread, so
        // navigation is posted there.
        val handler = Handler()
        handler.postDelayed({
            navigateByAuthState()
        }, 1000)
    }

    private fun postponeInit() {
        if (!AppInit.isReady()) {
            viewModelScope.launch {
                loading.value = true
                withContext(Dispatchers.IO) {
                    AppInit.initialize()
                    // Switching back to Main lets the LiveData values be set directly and the
                    // Handler be created on the main looper.
                    withContext(Dispatchers.Main) {
                        loading.value = false
                        scheduleNavigation()
                    }

                }
            }
        } else {
            scheduleNavigation()
        }
    }
}

package com.allafen.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.allafen.model.remote.AuthHeader;
import com.allafen.util.SessionManagerKt;

import kotlin.Pair;

/**
 * The one base of the app's view models. Written in Java so that a subclass may declare a property under the
 * name of one of these fields (a private loadingState of its own), and may override a hook taking a String
 * with or without nullability.
 *
 * Loading: loadingState, and the same object as loading, baseLoadingState and progressData.
 * Errors shown by BaseActivity as a (title, message) dialog: errorState, and the same object as messageState,
 * error and baseErrorState; errorMessages (a String or such a Pair); errorMessage (a String).
 */
public class BaseViewModel extends AndroidViewModel {

    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> loading = loadingState;
    public final MutableLiveData<Boolean> baseLoadingState = loadingState;
    public final MutableLiveData<Boolean> progressData = loadingState;
    public final MutableLiveData<Boolean> loadingLiveData = loadingState;

    public final MutableLiveData<Pair<String, String>> errorState = new MutableLiveData<>(null);
    public final MutableLiveData<Pair<String, String>> messageState = errorState;
    public final MutableLiveData<Pair<String, String>> error = errorState;
    public final MutableLiveData<Pair<String, String>> baseErrorState = errorState;

    public final MutableLiveData<Object> errorMessages = new MutableLiveData<>(null);
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> emailNotFound = new MutableLiveData<>(null);

    public final Application sbApplication;
    public final Context context;

    public BaseViewModel(@NonNull Application application) {
        super(application);
        sbApplication = application;
        context = application.getApplicationContext();
    }

    /** The stored auth headers of the signed-in user, or null. */
    public AuthHeader authHeader() {
        return SessionManagerKt.loadAuthHeader();
    }

    public AuthHeader currentAuthHeader() {
        return authHeader();
    }

    /** Clears the errors shown. */
    public void clearErrors() {
        errorState.setValue(null);
        errorMessages.setValue(null);
        errorMessage.setValue(null);
    }

    /** Puts the screen's state back to its start. */
    public void resetState() {
        clearErrors();
        emailNotFound.setValue(null);
    }

    public void reset() {
        resetState();
    }

    public void refresh() {
    }

    public void refreshSettings() {
    }

    public void reloadUsers() {
    }

    public void onSyncStarted() {
    }

    public void onSyncFinished(boolean success, String message) {
    }
}

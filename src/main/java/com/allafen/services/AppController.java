/*
 * Application class that keeps static handles to itself for code that has no Context. When the
 * process starts, it also turns on Bugfender logging with crash reporting and starts a Mint
 * session.
 */
package com.allafen.services;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.bugfender.sdk.Bugfender;
import com.splunk.mint.Mint;

public class AppController extends MultiDexApplication {

  public static final String TAG = AppController.class.getSimpleName();
  /**
   * Both fields stay null until onCreate runs, so the static getters return null before that.
   */
  private static Context mContext;
  private static AppController mInstance;
  @Override
  public void onCreate() {
    super.onCreate();
    mInstance = this;
    mContext = this;
    Bugfender.init(this, "YOUR_BUGFENDER_APP_KEY", false);
    Bugfender.enableCrashReporting();
    Bugfender.enableUIEventLogging(this);
    Bugfender.enableLogcatLogging();
    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
  }

  public static synchronized AppController getInstance() {
    return mInstance;
  }
  public static Context getContext(){
    return mContext;
  }

}

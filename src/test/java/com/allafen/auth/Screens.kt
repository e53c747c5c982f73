/*
 * AuthTest gives the sign-in screen tests short helpers on top of AppTest: open builds and sets up
 * an activity, while type, tap, text and shown act on one view by its id.
 */
package com.allafen.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import org.robolectric.Robolectric

/** The sign-in screens' tests: open a screen, type into it, tap it, read it. */
abstract class AuthTest : AppTest() {
    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    fun <A : Activity> open(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * isShown is false when this view or any of its ancestors is not visible, so a visible view
     * inside a hidden panel reads as not shown.
     */
    fun Activity.shown(id: Int) = findViewById<View>(id).isShown
}

package pridatia.com.fixita

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import pridatia.com.fixita.customer.ActivityLogin

/**
 * Starts the API stand-in and the app in its host: Robolectric builds the launcher against the
 * stand-in and prints what the screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        println("API stand-in at ${api.url}; ${login.javaClass.simpleName} shows:")
        show(login.window.decorView)
        ShadowDialog.getShownDialogs().forEach { println("${it.javaClass.simpleName} shows:"); show(it.window!!.decorView) }
    }

    private fun show(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) println("  [${view.javaClass.simpleName}] ${view.hint ?: ""} ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}

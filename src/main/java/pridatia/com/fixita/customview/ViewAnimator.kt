package pridatia.com.fixita.customview

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs work on a view once it has been laid out with a size.
 */
class ViewAnimator private constructor(val view: View) {

    interface Listeners {
        interface Size {
            fun onSize(viewAnimator: ViewAnimator)
        }
    }

    /**
     * Calls the listener at once when the view already has a size, otherwise before its next draw.
     */
    fun waitForSize(listener: Listeners.Size): ViewAnimator {
        if (view.width > 0 && view.height > 0) {
            listener.onSize(this)
        } else {
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    listener.onSize(this@ViewAnimator)
                    return true
                }
            })
        }
        return this
    }

    companion object {
        fun putOn(view: View): ViewAnimator {
            return ViewAnimator(view)
        }
    }
}

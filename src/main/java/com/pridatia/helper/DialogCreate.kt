/*
 * Wraps AlertDialog.Builder in one-call helpers. The companion overloads take a Context on each
 * call, while an instance binds one Context at construction and offers the single-OK alert. Every
 * helper shows its dialog right away, and only Alert2Button returns it, so callers can dismiss it
 * later.
 */
package com.pridatia.helper

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

class DialogCreate(context: Context){
    internal var context: Context = context
    internal var dialog = ProgressDialog(this.context)


    companion object {
        // The Context must be able to host a window, such as an Activity; calling show() with an
        // application Context fails.
        fun Alert(context: Context, charSequence: CharSequence) {
            val alert = AlertDialog.Builder(context)
            alert.setMessage(charSequence)
            // A button with a null listener still dismisses the dialog when tapped.
            alert.setNegativeButton("OK", null)
            alert.show()
        }

        fun Alert(context: Context, charSequence: CharSequence,title : CharSequence) {
            val alert = AlertDialog.Builder(context)
            alert.setTitle(title)
            alert.setMessage(charSequence)
            alert.setNegativeButton("OK", null)
            alert.show()
        }

        // The caller picks the button text and listener, and the dialog dismisses itself once that
        // listener has run.
        fun Alert(context: Context, charSequence: CharSequence, textButton: CharSequence, listerner: DialogInterface.OnClickListener) {
            val alert = AlertDialog.Builder(context)
            alert.setMessage(charSequence)
            alert.setNegativeButton(textButton, listerner)
            alert.show()
        }

        // textButtonLeft goes on the negative button and textButtonRight on the positive one, so
        // each listener receives BUTTON_NEGATIVE or BUTTON_POSITIVE as its which argument.
        fun Alert2Button(activity: Activity, textMessage: String, textButtonLeft: String, textButtonRight: String, listernerLeft: DialogInterface.OnClickListener, listernerRight: DialogInterface.OnClickListener): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(textMessage)
            builder.setNegativeButton(textButtonLeft, listernerLeft)
            builder.setPositiveButton(textButtonRight, listernerRight)
            return builder.show()
        }
    }

    fun Alert(charSequence: CharSequence){
        val alert = AlertDialog.Builder(context)
        alert.setMessage(charSequence)
        alert.setNegativeButton("OK", null)
        alert.show()
    }
}

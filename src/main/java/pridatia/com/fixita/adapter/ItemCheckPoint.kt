/*
 * A standalone checkpoint view that inflates item_checkpoint into itself when created. setContent
 * then shows either the photo, loaded from the server image root, or a "no photo" text.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.URLRequest

import pridatia.com.fixita.customer.R

class ItemCheckPoint(private val activity: Activity) : LinearLayout(activity) {
    init {
        init()
    }

    private fun init() {
        // The view is inflated with no root, so the layout's own root parameters are dropped and
        // replaced by the MATCH_PARENT ones given to addView.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_checkpoint, null)
        val layoutparams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(view, layoutparams)
    }

    fun setContent(imageUrl: String) {
        // An empty path hides the image and shows txtNoPhoto. Any other value shows the image and
        // appends the path to the image root URL.
        if (imageUrl != "") {
            findViewById<ImageView>(R.id.ivCheckpoint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtNoPhoto).visibility = View.GONE
            Glide.with(activity)
                .load(NetworkConnect.apiUrl(URLRequest.URL_ROOT_IMAGE) + imageUrl)
                .into(findViewById<ImageView>(R.id.ivCheckpoint))
        } else {
            findViewById<ImageView>(R.id.ivCheckpoint).visibility = View.GONE
            findViewById<TextView>(R.id.txtNoPhoto).visibility = View.VISIBLE
        }
    }
}

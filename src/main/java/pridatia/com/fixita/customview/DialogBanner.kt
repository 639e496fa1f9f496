/*
 * Shows a full-screen dialog over a half-transparent black background with an ad image downloaded
 * from mShowAdScreen.url. Tapping close clears the image and dismisses. Tapping the image opens
 * ActivityPromotionWebview with urlAdsLink, but only when that link is neither null nor empty.
 */
package pridatia.com.fixita.customview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.core.content.ContextCompat

import java.io.InputStream
import java.net.URL

import pridatia.com.fixita.customer.ActivityPromotionWebview
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ShowAdScreen

class DialogBanner(context: Context, var mShowAdScreen: M_ShowAdScreen) : Dialog(context), View.OnClickListener {

	private val ivAds: ImageView
	private val btClose: Button

	init {
		// Must run before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.dialog_banner)
		this.window!!.decorView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transparent50))
		this.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)


		ivAds = findViewById(R.id.ivAds)
		// The download runs on its own thread, and the image is set on the main thread once it
		// arrives. Any failure yields null and an empty ivAds.
		Thread {
			val drawable = LoadImageFromWebOperations(mShowAdScreen.url)
			ivAds.post { ivAds.setImageDrawable(drawable) }
		}.start()

		btClose = findViewById(R.id.btClose)

		btClose.setOnClickListener(this)
		ivAds.setOnClickListener(this)
	}

	override fun onClick(v: View) {

		if (v == btClose) {
			ivAds.setImageResource(0)
			dismiss()
		}
		else if (v == ivAds) {
			// With a null or empty link a tap on the image does nothing and the dialog stays open.
			if (mShowAdScreen.urlAdsLink != null && mShowAdScreen.urlAdsLink != "") {
				val intent = Intent(context, ActivityPromotionWebview::class.java)
				// Same extra key that DialogPromotionScreen uses, which sends isBanner false
				// instead.
				intent.putExtra("mShowPromotionScreen", mShowAdScreen.urlAdsLink)
				intent.putExtra("isBanner", true)
				context.startActivity(intent)
				dismiss()
			}
		}

	}
	companion object {
		/**
		 * The use block closes the stream. Any exception, including a failed cast of URL content
		 * to InputStream, is printed and yields null.
		 */
		fun LoadImageFromWebOperations(url: String): Drawable? {
			return try {
				val iis = URL(url).content as InputStream
				iis.use { Drawable.createFromStream(it, "src name") }
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
		}
	}
}

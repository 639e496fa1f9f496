/*
 * Shows a full-screen dialog with the same half-transparent background as DialogBanner, a logo
 * that Glide loads from urlLogo, and button and detail texts taken from the model. Cancel clears
 * the image and dismisses. Confirm always opens ActivityPromotionWebview with urlPromotionLink and
 * isBanner false, then dismisses.
 */
package pridatia.com.fixita.customview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import pridatia.com.fixita.customer.ActivityPromotionWebview
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ShowPromotionScreen

class DialogPromotionScreen(context: Context, var mShowPromotionScreen: M_ShowPromotionScreen) : Dialog(context), View.OnClickListener {

    private val ivAds: ImageView
    private val btCancel: Button
    private val btConfirm: Button
    private val tvDetail: TextView
    private val tvSubDetail: TextView

    init {
        // Must run before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_promotion_screen)
        this.window!!.decorView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transparent50))
        this.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)


        ivAds = findViewById(R.id.ivAds)

        // Glide loads the image off the main thread and sets it on ivAds when it arrives.
        Glide.with(context).load(mShowPromotionScreen.urlLogo).into(ivAds)


        btCancel = findViewById(R.id.btCancel)
        btConfirm = findViewById(R.id.btConfirm)
        tvDetail = findViewById(R.id.tvDetail)
        tvSubDetail = findViewById(R.id.tvSubDetail)

        btCancel.setOnClickListener(this)
        btConfirm.setOnClickListener(this)

        btCancel.setText(mShowPromotionScreen.Cancel_Text)
        btConfirm.setText(mShowPromotionScreen.Confirm_Text)
        tvDetail.setText(mShowPromotionScreen.Detail_Text)
        tvSubDetail.setText(mShowPromotionScreen.SubDetail_Text)
    }

    override fun onClick(v: View) {

        if (v == btCancel) {
            // Resource id 0 removes the current drawable before the dialog closes.
            ivAds.setImageResource(0)
            dismiss()
        }
        else if (v == btConfirm) {
            val intent = Intent(context, ActivityPromotionWebview::class.java)
            // Unlike DialogBanner, the link is not checked, so a null or empty urlPromotionLink is
            // passed on as it is.
            intent.putExtra("mShowPromotionScreen", mShowPromotionScreen.urlPromotionLink)
            intent.putExtra("isBanner", false)
            context.startActivity(intent)
            dismiss()
        }

    }
}

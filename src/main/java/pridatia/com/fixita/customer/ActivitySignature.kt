/*
 * Lets the customer sign a manual job. The pad view is cleared with btClear. On btConfirm its
 * current drawing is captured as a PNG, Base64-encoded and sent with the M_History to
 * ActivityRatingAgent. When the rating screen reports RESULT_TO_REFRESH_HISTORY, this screen
 * closes with the same code so the history reloads.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button

import com.pridatia.helper.Constant

import java.io.ByteArrayOutputStream

import pridatia.com.fixita.customview.SquareView
import pridatia.com.fixita.models.receive.M_History

/**
 * The customer signs a manual job on the pad; the signature goes on to the rating screen as a
 * Base64 PNG.
 */
class ActivitySignature : FixitCustomerActivity(), View.OnClickListener {

    private lateinit var mHistory: M_History
    private lateinit var signatureView: SquareView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        // The cast throws if the "mHistory" extra is missing or of another type.
        mHistory = intent.getSerializableExtra("mHistory") as M_History

        setUpToolbar("ลงลายมือชื่อ")

        signatureView = findViewById(R.id.signatureView)
        findViewById<Button>(R.id.btClear).setOnClickListener(this)
        findViewById<Button>(R.id.btConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clearing the pad leaves the screen open so the customer can sign again.
            R.id.btClear -> signatureView.clear()
            R.id.btConfirm -> {
                val intent = Intent(this, ActivityRatingAgent::class.java)
                intent.putExtra("mHistory", mHistory)
                intent.putExtra("signature", getSignature())
                nextActivity(intent, Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }

    private fun getSignature(): String {
        // The bitmap copies the pad's laid-out size. createBitmap rejects a zero width or height,
        // so this only works once the view is laid out, which holds by the time a button can be
        // pressed.
        val bitmap = Bitmap.createBitmap(signatureView.width, signatureView.height, Bitmap.Config.ARGB_8888)
        signatureView.draw(Canvas(bitmap))
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // NO_WRAP keeps the string on one line with no inserted line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_TO_REFRESH_HISTORY) {
            previousActivity(Constant.RESULT_TO_REFRESH_HISTORY)
        }
    }
}

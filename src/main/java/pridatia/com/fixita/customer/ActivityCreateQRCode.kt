/*
 * Shows the stored customer id as a QR code. ZXing's QRCodeWriter encodes GlobalVar.custId into a
 * 512 by 512 matrix, each cell is copied into a bitmap pixel, and the bitmap goes into ivQRCode
 * once the layout and toolbar are set.
 */
package pridatia.com.fixita.customer

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pridatia.helper.GlobalVar

/**
 * Shows the customer's id as a QR code, for a technician to scan.
 */
class ActivityCreateQRCode : FixitCustomerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_qr_code)
        setUpToolbar("QR Code ของฉัน")
        findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(createQRCode(GlobalVar.custId))
    }

    private fun createQRCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        val bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565)
        for (x in 0 until QR_SIZE) {
            for (y in 0 until QR_SIZE) {
                // A set matrix cell becomes a black pixel and an unset one a white pixel, so
                // RGB_565 without alpha is enough.
                bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    companion object {
        private const val QR_SIZE = 512
    }
}

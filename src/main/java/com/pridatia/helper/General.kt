package com.pridatia.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.util.Calendar
import java.util.TimeZone

object General {

    /**
     * Malformed Base64, on which Base64.decode throws, gives no bytes; bytes that are no image give
     * null, which clears an ImageView.
     */
    fun decodeBase64(input: String): Bitmap? {
        val decodedByte = try { Base64.decode(input, Base64.DEFAULT) } catch (e: IllegalArgumentException) { ByteArray(0) }
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
    }

    val year: Int
        get() = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR)

    val month: Int
        get() = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MONTH)
}

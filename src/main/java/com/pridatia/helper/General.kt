package com.pridatia.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.util.Calendar
import java.util.TimeZone

object General {

    fun decodeBase64(input: String): Bitmap? {
        val decodedByte = Base64.decode(input, 0)
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
    }

    val year: Int
        get() = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR)

    val month: Int
        get() = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MONTH)
}

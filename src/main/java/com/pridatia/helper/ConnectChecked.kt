package com.pridatia.helper

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

object ConnectChecked {
    /**
     * True when the device reports an active network that is connected; null when there is no
     * ConnectivityManager.
     */
    fun isConnected(activity: Activity): Boolean? {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
        return manager.activeNetworkInfo?.isConnected == true
    }
}

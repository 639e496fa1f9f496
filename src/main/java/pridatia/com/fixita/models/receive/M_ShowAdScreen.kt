/*
 * Carries three ad-screen strings and moves them into and out of an Android Parcel, always writing
 * and reading the fields in the same order.
 */
package pridatia.com.fixita.models.receive

import android.os.Parcel
import android.os.Parcelable

class M_ShowAdScreen(val isShowAds:String, val url:String, val urlAdsLink:String?) :  M_Result("", ""), Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A null for either of the first two
     * strings throws, while urlAdsLink may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isShowAds)
        parcel.writeString(url)
        parcel.writeString(urlAdsLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_ShowAdScreen> {
        override fun createFromParcel(parcel: Parcel): M_ShowAdScreen {
            return M_ShowAdScreen(parcel)
        }

        override fun newArray(size: Int): Array<M_ShowAdScreen?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds eight promotion-screen strings and moves them through an Android Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order, and CREATOR is how Android
 * rebuilds instances from a parcel.
 */
package pridatia.com.fixita.models.receive

import android.os.Parcel
import android.os.Parcelable

/**
 * Passes two empty strings to the M_Result constructor, so those inherited values start out blank.
 */
class M_ShowPromotionScreen(val Cancel_Text:String, val Confirm_Text:String, val Detail_Text:String, val PromotionCode:String,
                            val SubDetail_Text:String, val isActive_Promotion:String, val urlLogo:String, val urlPromotionLink:String) :
    M_Result("", ""), Parcelable {
    /**
     * Each read uses !!, so a null string anywhere in the parcel throws a NullPointerException.
     * Reordering fields here or in writeToParcel would shift values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Cancel_Text)
        parcel.writeString(Confirm_Text)
        parcel.writeString(Detail_Text)
        parcel.writeString(PromotionCode)
        parcel.writeString(SubDetail_Text)
        parcel.writeString(isActive_Promotion)
        parcel.writeString(urlLogo)
        parcel.writeString(urlPromotionLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_ShowPromotionScreen> {
        override fun createFromParcel(parcel: Parcel): M_ShowPromotionScreen {
            return M_ShowPromotionScreen(parcel)
        }

        override fun newArray(size: Int): Array<M_ShowPromotionScreen?> {
            return arrayOfNulls(size)
        }
    }
}

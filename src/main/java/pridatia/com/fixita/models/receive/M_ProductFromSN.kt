/*
 * Holds product details found by serial number and makes them Parcelable, so an instance can be
 * written to a Parcel and rebuilt from it; writeToParcel and the Parcel constructor must use the
 * same field order.
 */
package pridatia.com.fixita.models.receive

import android.os.Parcel
import android.os.Parcelable

class M_ProductFromSN(
    var productid: String,
    var productimage: String,
    var productname: String,
    var producttype: String,
    var serialstatus: String
) : M_Result ("",""),Parcelable {
    /**
     * Reads the five strings in the order writeToParcel wrote them; a null read throws at the !!
     * operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productid)
        parcel.writeString(productimage)
        parcel.writeString(productname)
        parcel.writeString(producttype)
        parcel.writeString(serialstatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds CREATOR by name to rebuild instances and to size arrays when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<M_ProductFromSN> {
        override fun createFromParcel(parcel: Parcel): M_ProductFromSN {
            return M_ProductFromSN(parcel)
        }

        override fun newArray(size: Int): Array<M_ProductFromSN?> {
            return arrayOfNulls(size)
        }
    }
}

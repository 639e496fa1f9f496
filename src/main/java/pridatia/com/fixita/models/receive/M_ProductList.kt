/*
 * Holds one product with its serial number and warranty start, expiry and status as strings, and
 * is Parcelable so it can be written to a Parcel and rebuilt.
 */
package pridatia.com.fixita.models.receive

import android.os.Parcel
import android.os.Parcelable

class M_ProductList(
    var expire_warranty: String,
    var productid: String,
    var productimage: String,
    var productname: String,
    var producttype: String,
    var serialno: String,
    var start_warranty: String,
    var warranty_status: String

) : M_Result ("",""), Parcelable {
    /**
     * Reads eight strings in exactly the order writeToParcel writes them, expire_warranty first;
     * swapping two reads silently puts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString() !!,
        parcel.readString() !!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Only this class's eight properties are written, so a rebuilt copy gets the two empty strings
     * from the primary constructor again.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(expire_warranty)
        parcel.writeString(productid)
        parcel.writeString(productimage)
        parcel.writeString(productname)
        parcel.writeString(producttype)
        parcel.writeString(serialno)
        parcel.writeString(start_warranty)
        parcel.writeString(warranty_status)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_ProductList> {
        override fun createFromParcel(parcel: Parcel): M_ProductList {
            return M_ProductList(parcel)
        }

        override fun newArray(size: Int): Array<M_ProductList?> {
            return arrayOfNulls(size)
        }
    }
}

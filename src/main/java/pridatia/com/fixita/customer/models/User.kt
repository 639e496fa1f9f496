/*
 * Holds a customer account record whose fields Gson maps from the SerializedName keys, plus a
 * result code and description.
 */
package pridatia.com.fixita.customer.models

import com.google.gson.annotations.SerializedName

class User {

    @SerializedName("custid")
    var custId: String = ""

    @SerializedName("custname")
    lateinit var custName: String

    @SerializedName("custaddress")
    lateinit var custAddress: String

    @SerializedName("device_token")
    lateinit var deviceToken: String

    lateinit var username: String

    lateinit var email: String

    @SerializedName("logintype")
    lateinit var loginType: String

    lateinit var telephone: String

    lateinit var password: String

    lateinit var os: String

    internal var result_code: String? = null
    internal var result_desc: String? = null

    /**
     * Any username starting with "fb" counts as Facebook; reading username before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    fun isFacebook() = username.startsWith("fb")

}

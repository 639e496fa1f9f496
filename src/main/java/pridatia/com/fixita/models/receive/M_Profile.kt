/*
 * Customer profile built with empty strings for the inherited result code and description.
 */
package pridatia.com.fixita.models.receive

class M_Profile(
    var custaddress : String,
    var custname : String,
    val device_token : String,
    val email : String,
    val logintype : String,
    val os : String,
    var telephone : String,
    val username : String,
): M_Result("","") {}

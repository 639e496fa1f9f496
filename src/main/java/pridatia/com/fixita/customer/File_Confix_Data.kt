package pridatia.com.fixita.customer

/**
 * Values read once at start-up and shown later: versionName is the app's version name.
 */
object File_Confix_Data {
    var versionName: String? = null
}

/*
 * Holds values in memory for the process, keyed by its KEY constants.
 */
package com.pridatia.helper

object SavedInstance {
    val KEY_PROFILE = "PROFILE"
    val KEY_CURRENT_JOB = "CURRENT_JOB"
    var map: HashMap<String, Any> = HashMap()
}

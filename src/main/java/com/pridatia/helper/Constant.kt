/*
 * Keeps app-wide values in a companion object: preference names and keys, request and result
 * codes, event type strings, and three HEADER_ strings.
 */
package com.pridatia.helper

class Constant {
    companion object{
        /**
         * Declared as val rather than const val, so Kotlin reads each value through the companion
         * object, but none of them can be reassigned.
         */
        val REQUEST_CODE_DEFAULT = 0
        val PREFS_USER = "user"
        val PREF_CUST_ID = "custid"
        val REQUEST_CODE_CHANGE_PROFILE = 1

        //Result Code
        val RESULT_MAIN = 1000

        //To Refresh Product
        val RESULT_REFRESH_PRODUCT = 2000
        val RESULT_CHANGE_PROFILE = 3000
        val RESULT_TO_MAIN = 4000
        val RESULT_TO_REFRESH_HISTORY = 5000
        val RESULT_CODE_FINISH = 9999
        val FIXIT_JOBMATCH = "JOBMATCH"
        val FIXIT_AGENTDETAIL = "AGENTDETAIL"
        val FIXIT_HISTORY = "HISTORY"
        val CREATE = "CREATE"
        val CANCEL = "CANCEL"
        val ACCEPT = "ACCEPT"

//        param header in Header
         val HEADER_USERNAME = "YOUR_HEADER_USERNAME"
         val HEADER_PASSWORD = "YOUR_HEADER_PASSWORD"
         val HEADER_SECRETKEY = "YOUR_HEADER_SECRETKEY"

    }
}

/*
 * Carries a return code and message; declared open for subclassing.
 */
package pridatia.com.fixita.models.receive

open class M_EmailLogin(val return_code : String, val return_message : String) {
}

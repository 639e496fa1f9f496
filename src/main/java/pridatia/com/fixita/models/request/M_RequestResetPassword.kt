/*
 * Request body pairing a username with a password, held in private fields.
 */
package pridatia.com.fixita.models.request

class M_RequestResetPassword(username: String, password: String) {
    private var username = ""
    private var password = ""

    init {
        this.username = username
        this.password = password
    }
}

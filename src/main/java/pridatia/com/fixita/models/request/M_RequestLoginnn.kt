/*
 * Holds user type id, email, password, notify token and device type. Unlike M_RequestLogin, the
 * user type is an Int, and the device type comes from the caller instead of being fixed.
 */
package pridatia.com.fixita.models.request

class M_RequestLoginnn(user_type_id: Int, email: String, password: String, notify_token: String, device_type: String) {
    var user_type_id = 0
    var email = ""
    var password=""
    var notify_token = ""
    var device_type = ""

    init {
        this.user_type_id = user_type_id
        this.email = email
        this.password = password
        this.notify_token = notify_token
        this.device_type = device_type
    }
}

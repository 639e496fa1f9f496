/*
 * Holds current and new passwords with a customer id. All three are private and set only from the
 * constructor, so no code outside the class can read them.
 */
package pridatia.com.fixita.models.request

class M_RequestChangePW(current_password:String, cust_id:String, new_password:String) {
    private var current_password = ""
    private var cust_id = ""
    private var new_password = ""
    init{
        this.current_password = current_password
        this.cust_id = cust_id
        this.new_password = new_password
    }
}

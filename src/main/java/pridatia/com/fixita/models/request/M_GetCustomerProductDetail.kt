/*
 * Carries one serial number, stored privately with no accessor and set only from the constructor.
 */
package pridatia.com.fixita.models.request

class M_GetCustomerProductDetail(serialno : String) {
    private var serialno = ""
    init{
        this.serialno = serialno
    }
}

/*
 * Stores one serial number privately; it is assigned once from the constructor argument and has no
 * accessor.
 */
package pridatia.com.fixita.models.request

class M_RequestProductFromSN(serialno:String) {
    private var serialno = ""
    init{
        this.serialno = serialno
    }
}

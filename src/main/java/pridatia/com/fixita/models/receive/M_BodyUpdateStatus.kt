/*
 * Carries a customer ID and delete status pair. The empty defaults are overwritten at once, since
 * the two-argument constructor is the only one.
 */
package pridatia.com.fixita.models.receive

class M_BodyUpdateStatus {
    var CustID: String = ""
    var DeleteStatus: String = ""

    constructor(CustID: String, DeleteStatus: String) {
        this.CustID = CustID
        this.DeleteStatus = DeleteStatus
    }
}

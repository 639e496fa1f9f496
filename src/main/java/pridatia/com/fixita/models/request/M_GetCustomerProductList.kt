/*
 * Bundles consumer, product, serial and ppm values. The init block copies each argument into a
 * public mutable property of the same name, replacing its empty default.
 */
package pridatia.com.fixita.models.request

class M_GetCustomerProductList(consumerid:String, productid : String, serialno:String, ppm:String) {
    var consumerid = ""
    var productid = ""
    var serialno = ""
    var ppm = ""

    init{
        this.consumerid = consumerid
        this.productid = productid
        this.serialno = serialno
        this.ppm = ppm
    }
}

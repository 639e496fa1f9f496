/*
 * Adds a signimage string to the finish-job fields (customer, job, rating, comment). The init
 * block copies all five arguments into public mutable properties.
 */
package pridatia.com.fixita.models.request

class M_RequestManualSignAndFinishJob(custid: String, jobid: String, rating: String, ratingcomment: String, signimage: String) {
    var custid = ""
    var jobid = ""
    var rating = ""
    var ratingcomment = ""
    var signimage = ""

    init {
        this.custid = custid
        this.jobid = jobid
        this.rating = rating
        this.ratingcomment = ratingcomment
        this.signimage = signimage
    }
}

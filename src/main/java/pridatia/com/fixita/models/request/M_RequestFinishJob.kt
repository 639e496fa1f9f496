/*
 * Carries customer id, job id, rating and rating comment. The rating is a string, so no numeric
 * range is enforced, and init copies each argument into its property.
 */
package pridatia.com.fixita.models.request

class M_RequestFinishJob(custid: String, jobid: String, rating: String, ratingcomment: String) {
    var custid = ""
    var jobid = ""
    var rating = ""
    var ratingcomment = ""

    init {
        this.custid = custid
        this.jobid = jobid
        this.rating = rating
        this.ratingcomment = ratingcomment
    }
}

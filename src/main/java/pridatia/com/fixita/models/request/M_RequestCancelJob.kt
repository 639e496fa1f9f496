/*
 * Pairs a customer id with a job id, both copied from the constructor into public mutable
 * properties.
 */
package pridatia.com.fixita.models.request

class M_RequestCancelJob(custid: String, jobid: String) {
    var custid = ""
    var jobid = ""
    init {
        this.custid = custid
        this.jobid = jobid
    }
}

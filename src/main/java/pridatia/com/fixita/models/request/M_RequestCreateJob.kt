/*
 * Gathers a customer's address, id, coordinates, remark and telephone with the job's description
 * and type. The init block copies every argument into a public mutable property, so each field
 * starts with the caller's value and may be reassigned later.
 */
package pridatia.com.fixita.models.request

class M_RequestCreateJob(custaddress: String, custid: String, custlatitude:String, custlongtitude: String, custremark: String,
                         custtelephone: String, jobdesc: String, jobtype:String) {
    var custaddress = ""
    var custid = ""
    /**
     * Latitude and longitude are kept as strings, so no numeric format or range is checked here.
     */
    var custlatitude = ""
    var custlongtitude = ""
    var custremark = ""
    var custtelephone = ""
    var jobdesc = ""
    var jobtype = ""

    init{
        this.custaddress = custaddress
        this.custid = custid
        this.custlatitude = custlatitude
        this.custlongtitude = custlongtitude
        this.custremark = custremark
        this.custtelephone = custtelephone
        this.jobdesc = jobdesc
        this.jobtype = jobtype
    }
}

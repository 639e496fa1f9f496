/*
 * Holds one job record that combines customer details, the agent's profile and coordinates, five
 * image strings and six fixit strings, as a plain value that Java serialization can write and read
 * back.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

/**
 * Equality, hashCode, copy and toString cover every constructor property. Only jobtype and
 * fixittype default to an empty string and may be omitted; every other property must be passed,
 * and none accepts null.
 */
data class M_History (
    var agentcode: String,
    var agentlastfounddatetime: String,
    var agentlatitude:Double,
    var agentlongtitude:Double,
    var agentname: String,
    var agentsurname: String,
    var agentrating : Int,
    var agenttelephone: String,
    var agenttradename: String,
    var custaddress: String,
    var custid: String,
    var custlatitude:Double,
    var custlongtitude:Double,
    var custname: String,
    var custremark: String,
    var custtelephone: String,
    var image1: String,
    var image2: String,
    var image3: String,
    var image4: String,
    var image5: String,
    var jobdate: String,
    var jobdesc: String,
    var jobid: String,
    var jobstatus: String,
    var jobtype: String = "",
    var agentcreditremain: String,
    var agentdistance:Double,
    var agentimage: String,
    var agentonline: String,
    var agentpoint : Int,
    var agenttype: String,
    var fixit01: String,
    var fixit02: String,
    var fixit03: String,
    var fixit04: String,
    var fixit05: String,
    var fixit06: String,
    var fixittype: String = "",
    var haveteam: String
): Serializable

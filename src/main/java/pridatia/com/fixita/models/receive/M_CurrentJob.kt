/*
 * Carries one job's agent, customer and job fields, all as strings except the agent's integer
 * rating, on top of M_Result. Latitudes and longitudes arrive as strings, so callers must parse
 * them before any numeric use.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

/**
 * Always passes two empty strings to M_Result's constructor. As a plain class rather than a data
 * class, it gets no generated equals, copy or component functions.
 */
class M_CurrentJob(var agentcode:String,
                        var agentlastfounddatetime:String,
                        var agentlatitude:String,
                        var agentlongtitude:String,
                        var agentname:String,
                        var agentrating:Int,
                        var agenttelephone:String,
                        var agenttradename:String,
                        var custaddress:String,
                        var custid:String,
                        var custlatitude:String,
                        var custlongtitude:String,
                        var custname:String,
                        var custremark:String,
                        var custtelephone:String,
                        var jobdate:String,
                        var jobdesc:String,
                        var jobid:String,
                        var jobstatus:String,
                        var jobtype:String
                   ): M_Result("",""), Serializable {
}

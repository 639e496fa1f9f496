/*
 * Holds one agent rating together with customer and job details, with every value a String except
 * the Int rating.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

/**
 * This is a plain class, so equality is by identity. It calls the M_Result constructor with two
 * empty strings and is marked Serializable for Java serialization.
 */
class M_AgentRating(var agentcode: String,
                    var agentrating: Int,
                    var agentratingcomment: String,
                    var custid: String,
                    var custname: String,
                    var jobdate: String,
                    var jobdesc: String,
                    var jobid: String,
                    var jobtype: String) : M_Result("", ""), Serializable

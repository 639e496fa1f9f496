/*
 * Holds one agent record as a data class of twenty-one mutable properties. Every property is a
 * String except the credit remain, point and rating counts, which are Int.
 */
package pridatia.com.fixita.models.receive

/**
 * Being a data class, equals, hashCode, toString and copy are built from all twenty-one
 * properties, so changing any var later also changes equality and hash.
 */
data class M_AgentData(var agentcode: String,
                       var agentcreditremain: Int,
                       var agentdistance: String,
                       var agentimage: String,
                       var agentlatitude: String,
                       var agentname: String,
                       var agentonline: String,
                       var agentpoint: Int,
                       var agentrating: Int,
                       var agentsurname: String,
                       var agenttelephone: String,
                       var agenttradename: String,
                       var agenttype: String,
                       var fixit01: String,
                       var fixit02: String,
                       var fixit03: String,
                       var fixit04: String,
                       var fixit05: String,
                       var fixit06: String,
                       var fixittype: String,
                       var haveteam: String)

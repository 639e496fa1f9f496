/*
 * Pairs an agent code with an agent image string, both mutable.
 */
package pridatia.com.fixita.models.receive

class M_AgentImage(var agentcode:String,var agentimage:String)

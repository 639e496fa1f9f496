/*
 * Holds an agent code with its coordinates and extends M_Result, passing it two empty strings.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

class M_AgentCoordinate(
        var agentcode: String,
        var latitude: Double,
        var longtitude: Double
):M_Result("","") ,Serializable
{}

/*
 * Wraps a serializable list of M_History entries under GetAgentsOnlineNearResult.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable
import java.util.ArrayList

class P_AgentOnline (var GetAgentsOnlineNearResult: ArrayList<M_History>):Serializable

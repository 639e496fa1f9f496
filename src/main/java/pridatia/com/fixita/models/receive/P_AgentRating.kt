/*
 * Holds a list of M_AgentRating entries on an M_Result given two empty strings.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

class P_AgentRating(var AgentRatinginfos: ArrayList<M_AgentRating>) : M_Result("", "")

/*
 * Holds a channel summary whose categories are kept as a mutable list of M_Category entries.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization also writes each list element, which works because M_Category is itself
 * Serializable.
 */
data class M_Channel(var channel_id:Int,var channel_logo:String,var channel_name:String,var channel_description:String,var channel_category:ArrayList<M_Category>): Serializable {
}

/*
 * Adds a URL, a view count and a favourite flag to the channel summary fields for a single
 * channel.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, its generated equality and copy() cover all eight properties, including the
 * category list.
 */
data class M_ChannelDetail(var channel_id:Int,var channel_logo:String,var channel_url:String,var channel_name:String,var channel_description:String,var channel_category:ArrayList<M_Category>,var channel_views:Int,var is_favourite:Boolean): Serializable {
}

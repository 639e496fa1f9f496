/*
 * Holds one category's id, name and description as a serializable data class.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

data class M_Category(var id:Int,var name:String,var description:String): Serializable {
}

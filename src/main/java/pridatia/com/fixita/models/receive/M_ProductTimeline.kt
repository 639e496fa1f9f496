/*
 * One timeline entry with title, description and a text date.
 */
package pridatia.com.fixita.models.receive

data class M_ProductTimeline(
    var title : String,
    var description : String,
    var date : String,
) {}

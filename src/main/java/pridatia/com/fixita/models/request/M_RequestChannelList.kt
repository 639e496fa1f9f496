/*
 * Declares an empty class with no properties or constructor parameters, so an instance carries no
 * data.
 */
package pridatia.com.fixita.models.request

class M_RequestChannelList

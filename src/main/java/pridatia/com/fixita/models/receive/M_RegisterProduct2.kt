/*
 * Error detail made of a title and message text, both mutable.
 */
package pridatia.com.fixita.models.receive

class M_RegisterProduct2(var title: String, var messages: String) {}

/*
 * Pairs a status string with an M_RegisterProduct2 holding the error.
 */
package pridatia.com.fixita.models.receive

class M_RegisterProduct(var status: String, var error: M_RegisterProduct2) {}

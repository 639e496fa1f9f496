package pridatia.com.fixita.models.receive

/**
 * Open so that subclasses such as M_Profile inherit result_code and result_desc. The defaults give
 * it the no-argument constructor that deserializing a Serializable subclass calls.
 */
open class M_Result(val result_code : String = "" , val result_desc : String = "") {
}

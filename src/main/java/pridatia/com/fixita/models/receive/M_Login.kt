/*
 * Carries the login custid and hands two empty strings to M_Result's constructor.
 */
package pridatia.com.fixita.models.receive

data class M_Login(val custid: String):M_Result ("","")

/*
 * Wraps one read-only M_Profile and, unlike its neighbours, does not extend M_Result.
 */
package pridatia.com.fixita.models.receive

class P_Profile(
    val GetUserProfileResult: M_Profile
)

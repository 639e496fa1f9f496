/*
 * Holds ProductScheduleServiceInfo records alongside result_code and result_desc strings.
 */
package pridatia.com.fixita.models.receive

data class P_GetListHistory(
    val ProductScheduleServiceInfos: List<ProductScheduleServiceInfo>,
    val result_code: String,
    val result_desc: String
)

/*
 * Links a barcode to its M_LogMessage; Serializable, so M_LogMessage must be too.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

data class M_ResetLogs(
    var barcode : String,
    var log_message : M_LogMessage
) : Serializable {}

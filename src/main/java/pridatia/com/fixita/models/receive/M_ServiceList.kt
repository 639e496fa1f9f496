/*
 * Serializable record of one service on a job: IDs, name and remark.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

class M_ServiceList(var jobid: String, var serviceid: String, var servicename: String, var serviceremark: String): Serializable {}

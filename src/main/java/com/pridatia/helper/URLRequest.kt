/*
 * Base URLs for the remote services, kept as companion constants. Each ends in a slash, so a
 * relative path can be appended.
 */
package com.pridatia.helper

open class URLRequest {
  companion object {
      val ENDPOINT_PRODUCTION_CUSTOMER = "https://www.api-main.example/ARMJsonWcfService/GetCustomer.svc/api/"
      /**
       * Differs from ENDPOINT_PRODUCTION_CUSTOMER only in the letter case of the service segment.
       */
      val ENDPOINT_PRODUCTION_CUSTOMER_2 = "https://www.api-main.example/ARMJsonWcfService/getcustomer.svc/api/"
      val ENDPOINT_PRODUCTION_JOBS = "https://www.api-main.example/ARMJsonWcfService/GetJobs.svc/api/"
      val ENDPOINT_PRODUCTION_AGENT = "https://www.api-main.example/ARMJsonWcfService/GetAgents.svc/api/"
      val ENDPOINT_PRODUCTION_AGENT_JSON = "https://www.api-main.example/ARMJsonWcfService/GetAgents.svc/json/"
      val ENDPOINT_PRODUCTION_CONFIG = "https://www.api-main.example/ARMJsonWcfService/GetConfig.svc/api/"
      val ENDPOINT_PRODUCTION_CARE = "https://www.api-main.example/careapiservice/GetConsumers.svc/api/"
      val ENDPOINT_PRODUCTION_CARE2 = "https://apiservice.example/api/Care/"
      /**
       * Same path as ENDPOINT_PRODUCTION_CARE2 on another host.
       */
      val ENDPOINT_DEMO_CARE2 = "https://armservice.example/api/Care/"
      val ENDPOINT_PRODUCTION_FIXIT = "https://apiservice.example/api/Arm/"

      val URL_ROOT_IMAGE = "https://www.api-main.example/"
  }
}

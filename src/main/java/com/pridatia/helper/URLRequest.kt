package com.pridatia.helper

open class URLRequest {
  companion object {
      val ENDPOINT_PRODUCTION_CUSTOMER = "http://www.api-main.example/ARMJsonWcfService/GetCustomer.svc/api/"
      val ENDPOINT_PRODUCTION_CUSTOMER_2 = "http://www.api-main.example/ARMJsonWcfService/getcustomer.svc/api/"
      val ENDPOINT_PRODUCTION_JOBS = "http://www.api-main.example/ARMJsonWcfService/GetJobs.svc/api/"
      val ENDPOINT_PRODUCTION_AGENT = "http://www.api-main.example/ARMJsonWcfService/GetAgents.svc/api/"
      val ENDPOINT_PRODUCTION_AGENT_JSON = "http://www.api-main.example/ARMJsonWcfService/GetAgents.svc/json/"
      val ENDPOINT_PRODUCTION_CONFIG = "http://www.api-main.example/ARMJsonWcfService/GetConfig.svc/api/"
      val ENDPOINT_PRODUCTION_CARE = "http://www.api-main.example/careapiservice/GetConsumers.svc/api/"
      val ENDPOINT_PRODUCTION_CARE2 = "http://apiservice.example/api/Care/"
      val ENDPOINT_DEMO_CARE2 = "http://armservice.example/api/Care/"
      val ENDPOINT_PRODUCTION_FIXIT = "http://apiservice.example/api/Arm/"

      val URL_ROOT_IMAGE = "http://www.api-main.example/"
  }
}

// Stand-in for the company's JSON API used by the app, for runs and tests. It serves the app's
// endpoints (same paths as the real base URLs, host swapped for loopback), keeps all state in
// memory, and starts from the technicians/services/products/channels in standin-data.json.
// Extra POST paths under /standin/ play the technician's side (accept a job, open a manual job, move).
// GET /store/apps/details stands in for the app's store page, showing the data file's store version.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * Serves JSON over the JDK's HttpServer on the loopback address, with every reply sent as HTTP
 * 200. handle answers any GET path ending in .png with a solid-colour image generated once per
 * path and cached in pngs, and answers /store/apps/details with storeVersion. For every other
 * path, it passes the request to dispatch while holding the instance's lock. dispatch picks the
 * route that init registered through on, first by exact path and then by the first registered path
 * that the request starts with, and URL-decodes the rest of the path into param. Handlers read and
 * change the in-memory customers, jobs, registrations and log lists. An ApiError from a handler
 * becomes a result carrying its code, with an empty array added for each of the route's listKeys,
 * and any other exception from dispatch becomes a "-500" result. url carries a usable port only
 * after start, and stop shuts down both the server and its four-thread pool.
 */
class ApiStandIn(dataFile: File = File("stubs/api/standin-data.json")) {
    val catalogue: Catalogue = Catalogue.load(dataFile)

    // ---- state, readable by tests (synchronize on the stand-in while it serves) ----
    val technicians: Map<String, Technician> = catalogue.technicians.withIndex().associate { (i, t) ->
        t.agentcode to Technician(t.agentcode, t.name, t.surname, t.tradename, t.telephone, t.latitude, t.longitude,
            t.online, t.jobtypes, t.fixittype, Date(), solidPng(colorFor(i + 1)))
    }
    val customers = LinkedHashMap<String, Customer>()          // by custid
    val jobs = mutableListOf<Job>()                            // in-app and manual jobs, oldest first
    val registrations = LinkedHashMap<String, Registration>()  // by serial number
    val partResets: List<PartReset> get() = registrations.values.flatMap { r -> r.parts.flatMap { it.resets } }
    val trackingCalls = mutableListOf<TrackingCall>()
    val channelViews = mutableListOf<ChannelView>()
    val bannerClicks = mutableListOf<BannerClick>()
    var storeVersion = catalogue.storeVersion                  // on the store page, GET /store/apps/details

    private var nextCustId = 1001
    private var nextJobId = 50001
    private var nextPartId = 1
    private var nextLogId = 1
    private val pngs = HashMap<String, ByteArray>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    var port = 0
        private set
    val url: String
        get() = InetAddress.getLoopbackAddress().hostAddress.let { if (':' in it) "http://[$it]:$port" else "http://$it:$port" }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- technician side (also POST /standin/acceptjob, /standin/manualjob, /standin/movetechnician) ----
    // These throw ApiError when the request makes no sense.

    /** The technician accepts the customer's open job: CREATE -> ACCEPT. */
    @Synchronized
    fun acceptJob(custid: String, agentcode: String): Job {
        val t = technician(agentcode)
        val job = openJob(custid) ?: fail("Customer '$custid' has no open job", "-002")
        if (job.jobstatus != "CREATE") fail("Job ${job.jobid} is already accepted by ${job.agentcode}")
        t.lastFound = Date()
        job.agentcode = t.agentcode
        job.jobstatus = "ACCEPT"
        return job
    }

    /** The technician opens a manual job (jobtype "99", status "MCREATE") for the customer to sign. */
    @Synchronized
    fun openManualJob(custid: String, agentcode: String, jobdesc: String): Job {
        val c = customer(custid)
        val t = technician(agentcode)
        val job = Job((nextJobId++).toString(), c.custid, MANUAL_JOBTYPE, "MCREATE", Date(), c.custname, c.custaddress,
            "", "", "", c.telephone, jobdesc, agentcode = t.agentcode)
        jobs += job
        return job
    }

    /** The technician's live position (getagentcoordinate, agentsnear, current job). */
    @Synchronized
    fun moveTechnician(agentcode: String, latitude: Double, longitude: Double): Technician =
        technician(agentcode).apply { this.latitude = latitude; this.longitude = longitude; lastFound = Date() }

    // ---- HTTP ----

    private class Req(val param: String, val body: JsonObject, val host: String)
    private class Route(val listKeys: List<String>, val handler: (Req) -> JsonObject)

    private val routes = LinkedHashMap<String, Route>()

    /** [lists]: keys that must still be present (as []) when the call fails. */
    private fun on(path: String, vararg lists: String, handler: (Req) -> JsonObject) {
        routes[path] = Route(lists.toList(), handler)
    }

    private fun handle(ex: HttpExchange) {
        try {
            val raw = ex.requestURI.rawPath ?: "/"
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (ex.requestMethod == "GET" && raw.lowercase().endsWith(".png")) {
                return send(ex, "image/png", synchronized(this) { pngs.getOrPut(raw) { solidPng(colorFor(raw.hashCode())) } })
            }
            if (raw == "/store/apps/details") {
                return send(ex, "text/html; charset=UTF-8", "<html><body><div itemprop=\"softwareVersion\"> $storeVersion </div></body></html>".toByteArray())
            }
            val host = ex.requestHeaders.getFirst("Host") ?: url.removePrefix("http://")
            val reply = try {
                synchronized(this) { dispatch(raw, text, host) }
            } catch (e: Exception) {
                result("-500", "Stand-in error: $e")
            }
            send(ex, "application/json; charset=UTF-8", reply.toString().toByteArray(Charsets.UTF_8))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun dispatch(raw: String, text: String, host: String): JsonObject {
        val (route, param) = routes[raw]?.let { it to "" }
            ?: routes.entries.firstOrNull { raw.startsWith(it.key + "/") }?.let { it.value to decode(raw.substring(it.key.length + 1)) }
            ?: return result("-404", "Unknown path: $raw")
        val body = try {
            if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
        } catch (e: Exception) {
            return result("-001", "Request body is not a JSON object")
        }
        return try {
            route.handler(Req(param, body, host))
        } catch (e: ApiError) {
            result(e.code, e.message ?: "Error").apply { route.listKeys.forEach { add(it, JsonArray()) } }
        }
    }

    private fun decode(segment: String): String =
        try { URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8") } catch (e: IllegalArgumentException) { segment }

    /** Data-file paths starting with "/" point back at the stand-in, as seen by the caller. */
    private fun abs(path: String, host: String) = if (path.startsWith("/")) "http://$host$path" else path

    init {
        val cust = "/ARMJsonWcfService/GetCustomer.svc/api/"
        on(cust + "register") { register(it.body) }
        on(cust + "login") { login(it.body) }
        on(cust + "verifycustomer") { verifyCustomer(it.body) }
        on("/ARMJsonWcfService/getcustomer.svc/api/customerresetpassword") { resetPassword(it.body) }
        on(cust + "getuserprofile") { profile(it.param) }
        on(cust + "customerchangepw") { changePassword(it.body) }
        on(cust + "customerlogout") { customers[it.param]?.loggedIn = false; result("000", "Logged out") }
        on(cust + "customerupdateprofile") { updateProfile(it.body) }
        on("/api/Arm/UpdateFixITCustomerDeleteStatus") { deleteStatus(it.body) }

        val agentJson = "/ARMJsonWcfService/GetAgents.svc/json/"
        on(agentJson + "agentsnear") { json("GetAgentsNearResult" to agentsNear(it.param, false)) }
        on(agentJson + "agentsonlinenear") { json("GetAgentsOnlineNearResult" to agentsNear(it.param, true)) }
        val agent = "/ARMJsonWcfService/GetAgents.svc/api/"
        on(agent + "agentimage") { agentImage(it.param) }
        on(agent + "getagentcoordinate") {
            val t = technician(it.param)
            result().apply { addProperty("agentcode", t.agentcode); addProperty("latitude", t.latitude); addProperty("longtitude", t.longitude) }
        }
        on(agent + "agentratinglist", "AgentRatinginfos") { ratings(it.param) }
        on(agent + "savetrackingcall") { b ->
            trackingCalls += TrackingCall(b.body.s("custid"), b.body.s("agentcode"), b.body.s("telephone"), b.body.s("state"), b.body.s("os"), Date())
            result("000", "Call recorded")
        }

        val config = "/ARMJsonWcfService/GetConfig.svc/api/"
        on(config + "getservicelist", "serviceinfos") { serviceList(it.param) }
        on(config + "showadscreen") { r ->
            val a = catalogue.adScreen
            result().apply { addProperty("isShowAds", a.isShowAds); addProperty("url", abs(a.url, r.host)); addProperty("urlAdsLink", abs(a.urlAdsLink, r.host)) }
        }
        on(config + "ShowPromotionScreen") { r ->
            customer(r.param)
            val p = catalogue.promotionScreen
            result().apply {
                p.entrySet().forEach { (key, value) -> add(key, value) }
                addProperty("urlLogo", abs(p.s("urlLogo"), r.host)); addProperty("urlPromotionLink", abs(p.s("urlPromotionLink"), r.host))
            }
        }

        val jobsBase = "/ARMJsonWcfService/GetJobs.svc/api/"
        on(jobsBase + "createjob") { createJob(it.body) }
        on(jobsBase + "getcurrentjob") { currentJob(it.param) }
        on(jobsBase + "canceljob") { cancelJob(it.body) }
        on(jobsBase + "finishjob") { finishJob(it.body, manual = false) }
        on(jobsBase + "manualsignandfinishjob") { finishJob(it.body, manual = true) }
        on(jobsBase + "gethistoryjob", "_jobinfos") { history(it.param, manual = false) }
        on(jobsBase + "gethistorymanualjob", "_jobinfos") { history(it.param, manual = true) }

        val care = "/careapiservice/GetConsumers.svc/api/"
        on(care + "registerproduct") { registerProduct(it.body) }
        on(care + "getlistconsumerproduct", "ProductWarrantyInfos") { productList(it.param) }
        on(care + "getlistservice", "ProductScheduleServiceInfos") { serviceHistory(it.body) }
        val care2 = "/api/Care/"
        on(care2 + "CheckRegisterProductSN") { checkSerial(it.body) }
        on(care2 + "RegisterProduct") { registerProduct(it.body) }
        on(care2 + "GetCustomerProductDetail") { productDetail(it.body) }
        on(care2 + "GetCustomerProductPartDetail", "product_part_warranty") { partDetail(it.body) }
        on(care2 + "ResetProductPartWarranty") { resetPart(it.body) }
        on(care2 + "GetAllChannelList", "channels") { r ->
            result().apply { addProperty("totals", catalogue.channels.size); add("channels", toJson(catalogue.channels.map { channelJson(it, r.host) })) }
        }
        on(care2 + "GetChannelDetail") { channelDetail(it.body, it.host) }
        on(care2 + "GetRecentChannelView", "recent_channels") { recentChannels(it.body, it.host) }
        on(care2 + "SetTVBannerClick") { bannerClick(it.body) }

        on("/standin/acceptjob") { r -> acceptJob(r.body.s("custid"), r.body.s("agentcode")).let { result("000", "Job ${it.jobid} accepted").withJob(it) } }
        on("/standin/manualjob") { r ->
            openManualJob(r.body.s("custid"), r.body.s("agentcode"), r.body.s("jobdesc")).let { result("000", "Manual job ${it.jobid} opened").withJob(it) }
        }
        on("/standin/movetechnician") { r ->
            val lat = r.body.get("latitude")?.asDouble ?: fail("latitude is required")
            val lng = r.body.get("longitude")?.asDouble ?: fail("longitude is required")
            moveTechnician(r.body.s("agentcode"), lat, lng)
            result("000", "Technician moved")
        }
    }

    private fun JsonObject.withJob(job: Job) = apply { addProperty("jobid", job.jobid); addProperty("jobstatus", job.jobstatus) }

    // ---- customers ----

    private fun customer(custid: String) = customers[custid] ?: fail("Unknown customer '$custid'")
    private fun customerByName(username: String) =
        customers.values.firstOrNull { it.username.equals(username.trim(), ignoreCase = true) } ?: fail("Unknown username '$username'")

    private fun register(b: JsonObject): JsonObject {
        val username = b.s("username").trim()
        if (username.isEmpty()) fail("Username is required")
        if (b.s("password").isEmpty()) fail("Password is required")
        if (customers.values.any { it.username.equals(username, ignoreCase = true) }) fail("Username '$username' is already registered")
        val c = Customer((nextCustId++).toString(), username, b.s("password"), b.s("custname"), b.s("email").trim(),
            b.s("logintype"), b.s("os"), b.s("device_token"))
        customers[c.custid] = c
        return result("000", "Registered").apply { addProperty("custid", c.custid) }
    }

    private fun login(b: JsonObject): JsonObject {
        val c = customerByName(b.s("username"))
        if (c.password != b.s("password")) fail("Wrong password")
        c.deleteStatus = null
        c.loggedIn = true
        c.deviceToken = b.s("device_token")
        c.os = b.s("os", c.os)
        return result("000", "Logged in").apply { addProperty("custid", c.custid) }
    }

    private fun verifyCustomer(b: JsonObject): JsonObject {
        val c = customerByName(b.s("username"))
        val type = b.s("type").lowercase()
        val stored = when (type) { "email" -> c.email; "telephone" -> c.telephone; else -> fail("Unknown type '$type'") }
        if (stored.isEmpty() || !stored.equals(b.s("dataforvalid").trim(), ignoreCase = type == "email")) fail("The $type does not match this account")
        return result("000", "Verified")
    }

    private fun resetPassword(b: JsonObject): JsonObject {
        val c = customerByName(b.s("username"))
        if (b.s("password").isEmpty()) fail("Password is required")
        c.password = b.s("password")
        return result("000", "Password has been reset")
    }

    private fun profile(custid: String): JsonObject {
        val c = customers[custid]
        return json("GetUserProfileResult" to json(
            "custaddress" to (c?.custaddress ?: ""), "custname" to (c?.custname ?: ""), "device_token" to (c?.deviceToken ?: ""),
            "email" to (c?.email ?: ""), "logintype" to (c?.logintype ?: ""), "os" to (c?.os ?: ""),
            "telephone" to (c?.telephone ?: ""), "username" to (c?.username ?: ""),
            "result_code" to (if (c == null) "-001" else "000"), "result_desc" to (if (c == null) "Unknown customer '$custid'" else "Success"),
        ))
    }

    private fun changePassword(b: JsonObject): JsonObject {
        val c = customer(b.s("cust_id"))
        if (c.password != b.s("current_password")) fail("Current password is incorrect")
        if (b.s("new_password").isEmpty()) fail("New password is required")
        c.password = b.s("new_password")
        return result("0", "Password changed")
    }

    private fun updateProfile(b: JsonObject): JsonObject {
        val c = customer(b.s("custid"))
        c.custname = b.s("custname"); c.custaddress = b.s("custaddress"); c.telephone = b.s("telephone")
        return result("000", "Profile updated")
    }

    private fun deleteStatus(b: JsonObject): JsonObject {
        val c = customers[b.s("CustID")]
            ?: return json("result_code" to "-001", "result_desc" to "Unknown customer '${b.s("CustID")}'", "status" to false)
        c.deleteStatus = b.s("DeleteStatus")
        return json("result_code" to "000", "result_desc" to "Delete status updated", "status" to true)
    }

    // ---- technicians ----

    private fun technician(agentcode: String) = technicians[agentcode] ?: fail("Unknown technician '$agentcode'")

    /** Average of the ratings the technician received, rounded; 0 when none. */
    private fun ratingOf(agentcode: String): Int =
        jobs.mapNotNull { j -> j.rating.takeIf { j.agentcode == agentcode } }.takeIf { it.isNotEmpty() }?.average()?.roundToInt() ?: 0

    private fun agentsNear(latlon: String, onlineOnly: Boolean): List<JsonObject> {
        val jobtype = latlon.substringBefore('X', "")
        val pos = latlon.substringAfter('X', "").split('_').map { it.replace('D', '.').replace(',', '.').toDoubleOrNull() }
        val lat = pos.getOrNull(0) ?: return emptyList()
        val lng = pos.getOrNull(1) ?: return emptyList()
        return technicians.values.filter { jobtype in it.jobtypes && (it.online || !onlineOnly) }
            .map { it to haversineKm(lat, lng, it.latitude, it.longitude) }
            .filter { it.second <= RADIUS_KM }
            .sortedBy { it.second }
            .map { (t, km) -> mHistory(null, t, km, jobtype) }
    }

    /** One M_History record (job and/or technician part); every key present and non-null. */
    private fun mHistory(job: Job?, t: Technician?, km: Double, jobtype: String = job?.jobtype ?: ""): JsonObject {
        fun offers(type: String) = if (t != null && type in t.jobtypes) "T" else "F"
        return json(
            "agentcode" to (t?.agentcode ?: ""), "agentlastfounddatetime" to (t?.let { jobDate(it.lastFound) } ?: ""),
            "agentlatitude" to (t?.latitude ?: 0.0), "agentlongtitude" to (t?.longitude ?: 0.0),
            "agentname" to (t?.name ?: ""), "agentsurname" to (t?.surname ?: ""), "agentrating" to (t?.let { ratingOf(it.agentcode) } ?: 0),
            "agenttelephone" to (t?.telephone ?: ""), "agenttradename" to (t?.tradename ?: ""),
            "custaddress" to (job?.custaddress ?: ""), "custid" to (job?.custid ?: ""),
            "custlatitude" to (job?.custlatitude?.toDoubleOrNull() ?: 0.0), "custlongtitude" to (job?.custlongtitude?.toDoubleOrNull() ?: 0.0),
            "custname" to (job?.custname ?: ""), "custremark" to (job?.custremark ?: ""), "custtelephone" to (job?.custtelephone ?: ""),
            "image1" to "", "image2" to "", "image3" to "", "image4" to "", "image5" to "",
            "jobdate" to (job?.let { jobDate(it.jobdate) } ?: ""), "jobdesc" to (job?.jobdesc ?: ""), "jobid" to (job?.jobid ?: ""),
            "jobstatus" to (job?.jobstatus ?: ""), "jobtype" to jobtype,
            "agentcreditremain" to "0", "agentdistance" to Math.round(km * 100) / 100.0, "agentimage" to "",
            "agentonline" to (if (t?.online == true) "T" else "F"), "agentpoint" to 0, "agenttype" to "",
            "fixit01" to offers("01"), "fixit02" to offers("02"), "fixit03" to offers("03"),
            "fixit04" to offers("04"), "fixit05" to offers("05"), "fixit06" to offers("06"),
            "fixittype" to (t?.fixittype ?: ""), "haveteam" to "F",
        )
    }

    private fun agentImage(agentcode: String): JsonObject {
        val t = technicians[agentcode]
        val png = t?.png ?: pngs.getOrPut("unknown-agent") { solidPng(Color.GRAY) }
        return json("agentcode" to agentcode, "agentimage" to Base64.getEncoder().encodeToString(png),
            "result_code" to (if (t == null) "-001" else "000"), "result_desc" to (if (t == null) "Unknown technician" else "Success"))
    }

    private fun ratings(agentcode: String): JsonObject {
        val t = technician(agentcode)
        val list = jobs.filter { it.agentcode == t.agentcode && it.rating != null }.sortedByDescending { it.finishedAt }.map {
            json("agentcode" to t.agentcode, "agentrating" to it.rating, "agentratingcomment" to it.ratingcomment, "custid" to it.custid,
                "custname" to it.custname, "jobdate" to jobDate(it.jobdate), "jobdesc" to it.jobdesc, "jobid" to it.jobid,
                "jobtype" to it.jobtype, "result_code" to "000", "result_desc" to "")
        }
        return result().apply { add("AgentRatinginfos", toJson(list)) }
    }

    private fun serviceList(jobType: String): JsonObject {
        val list = catalogue.services[jobType] ?: fail("Unknown job type '$jobType'")
        return result().apply {
            add("serviceinfos", toJson(list.map { json("jobid" to jobType, "serviceid" to it.serviceid, "servicename" to it.servicename, "serviceremark" to it.serviceremark) }))
        }
    }

    // ---- jobs ----

    private fun openJob(custid: String) = jobs.lastOrNull { it.custid == custid && it.isOpen }

    private fun createJob(b: JsonObject): JsonObject {
        val c = customer(b.s("custid"))
        openJob(c.custid)?.let { fail("You already have an open job (${it.jobid})") }
        val jobtype = b.s("jobtype")
        if (jobtype !in catalogue.services) fail("Unknown job type '$jobtype'")
        jobs += Job((nextJobId++).toString(), c.custid, jobtype, "CREATE", Date(), c.custname, b.s("custaddress"),
            b.s("custlatitude"), b.s("custlongtitude"), b.s("custremark"), b.s("custtelephone"), b.s("jobdesc"))
        return result("000", "Job created")
    }

    private fun currentJob(custid: String): JsonObject {
        val j = openJob(custid) ?: return result("-002", "No current job")
        val t = technicians[j.agentcode]
        return result().apply {
            listOf("agentcode" to j.agentcode, "agentlastfounddatetime" to (t?.let { jobDate(it.lastFound) } ?: ""),
                "agentlatitude" to (t?.latitude?.toString() ?: ""), "agentlongtitude" to (t?.longitude?.toString() ?: ""),
                "agentname" to (t?.name ?: ""), "agenttelephone" to (t?.telephone ?: ""), "agenttradename" to (t?.tradename ?: ""),
                "custaddress" to j.custaddress, "custid" to j.custid, "custlatitude" to j.custlatitude, "custlongtitude" to j.custlongtitude,
                "custname" to j.custname, "custremark" to j.custremark, "custtelephone" to j.custtelephone, "jobdate" to jobDate(j.jobdate),
                "jobdesc" to j.jobdesc, "jobid" to j.jobid, "jobstatus" to j.jobstatus, "jobtype" to j.jobtype,
            ).forEach { (k, v) -> addProperty(k, v) }
            addProperty("agentrating", t?.let { ratingOf(it.agentcode) } ?: 0)
        }
    }

    private fun cancelJob(b: JsonObject): JsonObject {
        val j = jobs.firstOrNull { it.jobid == b.s("jobid") && it.custid == b.s("custid") && it.isOpen }
            ?: fail("Job '${b.s("jobid")}' is not an open job of this customer")
        j.jobstatus = "CANCEL"
        j.finishedAt = Date()
        return result("000", "Job cancelled")
    }

    private fun finishJob(b: JsonObject, manual: Boolean): JsonObject {
        val j = jobs.firstOrNull { it.jobid == b.s("jobid") && it.custid == b.s("custid") && it.isManual == manual }
            ?: fail("Job '${b.s("jobid")}' not found for this customer")
        if (j.jobstatus != if (manual) "MCREATE" else "ACCEPT") fail("Job ${j.jobid} cannot be finished (status ${j.jobstatus})")
        val rating = b.s("rating").trim().toIntOrNull()?.takeIf { it in 1..5 } ?: fail("Rating must be 1 to 5")
        if (manual && b.s("signimage").isEmpty()) fail("Signature is required")
        j.rating = rating
        j.ratingcomment = b.s("ratingcomment")
        j.signimage = b.s("signimage")
        j.jobstatus = "FINISH"
        j.finishedAt = Date()
        return result("000", "Thank you for your rating")
    }

    private fun history(custid: String, manual: Boolean): JsonObject {
        customer(custid)
        val list = jobs.filter { it.custid == custid && it.isManual == manual && (manual || !it.isOpen) }.reversed().map { j ->
            val t = technicians[j.agentcode]
            val lat = j.custlatitude.toDoubleOrNull(); val lng = j.custlongtitude.toDoubleOrNull()
            mHistory(j, t, if (t != null && lat != null && lng != null) haversineKm(lat, lng, t.latitude, t.longitude) else 0.0)
        }
        return result().apply { add("_jobinfos", toJson(list)) }
    }

    // ---- products ----

    private fun product(serial: String) = catalogue.products[serial.trim()] ?: fail("Serial number '$serial' not found")
    private fun registration(serial: String) = registrations[serial.trim()] ?: fail("Serial number '$serial' is not registered")

    private fun checkSerial(b: JsonObject): JsonObject {
        val p = product(b.s("serialno"))
        return result().apply {
            listOf("productid" to p.productid, "productimage" to p.productimage, "productname" to p.productname, "producttype" to p.producttype,
                "serialstatus" to if (p.serialno in registrations) "REGISTERED" else "OK").forEach { (k, v) -> addProperty(k, v) }
        }
    }

    private fun registerProduct(b: JsonObject): JsonObject {
        val c = customer(b.s("consumerid"))
        val p = product(b.s("serialno"))
        if (p.productid != b.s("productid").trim()) fail("Serial number ${p.serialno} does not belong to product '${b.s("productid")}'")
        if (p.serialno in registrations) fail("Serial number ${p.serialno} is already registered")
        val now = Date()
        val parts = catalogue.productTypes[p.producttype]?.parts.orEmpty().map { PartWarranty(nextPartId++, it.name, it.months, now, plusMonths(now, it.months)) }
        registrations[p.serialno] = Registration(p.serialno, c.custid, p.productid, b.s("ppm"), now, plusMonths(now, p.warrantyMonths), parts)
        return result("000", "Product registered")
    }

    private fun productList(custid: String): JsonObject {
        val now = Date()
        val list = registrations.values.filter { it.custid == custid }.map { r ->
            val p = product(r.serialno)
            json("expire_warranty" to warrantyDate(r.expire), "productid" to p.productid, "productimage" to p.productimage,
                "productname" to p.productname, "producttype" to p.producttype, "serialno" to r.serialno,
                "start_warranty" to warrantyDate(r.start), "warranty_status" to if (now.before(r.expire)) "NORMAL" else "EXPIRE",
                "result_code" to "000", "result_desc" to "")
        }
        return (if (custid in customers) result() else result("-001", "Unknown customer '$custid'")).apply { add("ProductWarrantyInfos", toJson(list)) }
    }

    private fun serviceHistory(b: JsonObject): JsonObject {
        val p = product(b.s("serialno"))
        if (registrations[p.serialno]?.custid != b.s("consumerid")) fail("Serial number ${p.serialno} is not registered to this customer")
        val list = p.serviceHistory.map { e ->
            val t = technicians[e.agentcode]
            json("agentcode" to e.agentcode, "agentname" to (t?.let { "${it.name} ${it.surname}" } ?: ""), "agenttelephone" to (t?.telephone ?: ""),
                "jobid" to e.jobid, "productid" to p.productid, "result_code" to "000", "result_desc" to "", "sv_date" to e.sv_date,
                "sv_detail" to e.sv_detail, "sv_id" to e.sv_id, "sv_title" to e.sv_title, "sv_type" to e.sv_type)
        }
        return result().apply { add("ProductScheduleServiceInfos", toJson(list)) }
    }

    private fun partStatusJson(r: Registration, now: Date) =
        json(*(1..5).map { i -> "filter${i}_status" to (r.parts.getOrNull(i - 1)?.let { partStatus(it.expire, now) } ?: 0) }.toTypedArray())

    private fun productDetail(b: JsonObject): JsonObject {
        val r = registration(b.s("serialno"))
        val p = product(r.serialno)
        val now = Date()
        val timeline = (listOf(Triple(r.start, "Product registered", "${p.productname}, serial ${r.serialno}" + (if (r.ppm.isNotEmpty()) ", ppm ${r.ppm}" else ""))) +
            r.parts.flatMap { part -> part.resets.map { Triple(it.date, "${part.name} replaced", "New part barcode ${it.barcode}") } })
            .sortedByDescending { it.first }
            .map { (d, title, desc) -> json("title" to title, "description" to desc, "date" to isoDate(d)) }
        return result().apply {
            listOf("consumerid" to r.custid, "serial_no" to r.serialno, "warranty_start_date" to isoDate(r.start),
                "warranty_expire_date" to isoDate(r.expire), "productid" to r.productid).forEach { (k, v) -> addProperty(k, v) }
            addProperty("max_month", p.warrantyMonths)
            addProperty("passed_month", monthsBetween(r.start, now, p.warrantyMonths))
            addProperty("passed_percent", passedPercent(r.start, r.expire, now))
            addProperty("status", now.before(r.expire))
            add("product_timeline", toJson(timeline))
            add("product_part_status", partStatusJson(r, now))
            add("agent_data", agentData(technicians[catalogue.productTypes[p.producttype]?.agentcode ?: ""]))
        }
    }

    private fun agentData(t: Technician?): JsonObject {
        fun offers(type: String) = if (t != null && type in t.jobtypes) "T" else "F"
        return json("agentcode" to (t?.agentcode ?: ""), "agentcreditremain" to 0, "agentdistance" to "", "agentimage" to "",
            "agentlatitude" to (t?.latitude?.toString() ?: ""), "agentname" to (t?.name ?: ""), "agentonline" to (if (t?.online == true) "T" else "F"),
            "agentpoint" to 0, "agentrating" to (t?.let { ratingOf(it.agentcode) } ?: 0), "agentsurname" to (t?.surname ?: ""),
            "agenttelephone" to (t?.telephone ?: ""), "agenttradename" to (t?.tradename ?: ""), "agenttype" to "",
            "fixit01" to offers("01"), "fixit02" to offers("02"), "fixit03" to offers("03"),
            "fixit04" to offers("04"), "fixit05" to offers("05"), "fixit06" to offers("06"),
            "fixittype" to (t?.fixittype ?: ""), "haveteam" to "F")
    }

    private fun partDetail(b: JsonObject): JsonObject {
        val r = registration(b.s("serialno"))
        val now = Date()
        val parts = r.parts.map { part ->
            json("product_part_id" to part.id, "part_name" to part.name, "warranty_start" to isoDate(part.start),
                "warranty_expire" to isoDate(part.expire), "passed_percent" to passedPercent(part.start, part.expire, now),
                "max_month" to part.months, "passed_month" to monthsBetween(part.start, now, part.months),
                "status" to partStatus(part.expire, now), "reset_logs" to part.resets.map { resetLog(it, part, now) })
        }
        return result().apply { add("product_part_warranty", toJson(parts)); add("product_part_status", partStatusJson(r, now)) }
    }

    private fun resetLog(x: PartReset, part: PartWarranty, now: Date) = json("barcode" to x.barcode, "log_message" to json(
        "id" to x.logId, "ProductPart_id" to x.partId, "serial_no" to x.serialno, "product_part_status_id" to x.statusBefore,
        "product_part_next_status_id" to partStatus(x.expire, now), "product_part_next_notification_date" to isoDate(plusMonths(x.expire, -1)),
        "created" to isoDate(x.date), "updated" to isoDate(x.date), "active" to (if (x === part.resets.last()) 1 else 0),
        "warranty_days" to ((x.expire.time - x.start.time) / 86_400_000L).toInt(),
        "warranty_expire_date" to isoDate(x.expire), "warranty_start" to isoDate(x.start)))

    private fun resetPart(b: JsonObject): JsonObject {
        val id = b.s("product_part_id").trim().toIntOrNull() ?: fail("product_part_id is required")
        val barcode = b.s("barcode").trim().ifEmpty { fail("Barcode is required") }
        val (r, part) = registrations.values.flatMap { r -> r.parts.map { r to it } }.firstOrNull { it.second.id == id }
            ?: fail("Unknown product part $id")
        val now = Date()
        val before = partStatus(part.expire, now)
        part.start = now
        part.expire = plusMonths(now, part.months)
        part.resets += PartReset(nextLogId++, part.id, r.serialno, barcode, now, before, part.start, part.expire)
        return result("000", "${part.name} warranty restarted until ${jobDate(part.expire)}")
    }

    // ---- TV ----

    private fun channelJson(c: Channel, host: String) = json("channel_id" to c.id, "channel_logo" to abs(c.logo, host), "channel_name" to c.name,
        "channel_description" to c.description, "channel_category" to c.categories.map { json("id" to it.id, "name" to it.name, "description" to it.description) })

    private fun channelDetail(b: JsonObject, host: String): JsonObject {
        val id = b.s("channel_id").toIntOrNull()
        val c = catalogue.channels.firstOrNull { it.id == id } ?: fail("Unknown channel '${b.s("channel_id")}'")
        channelViews += ChannelView(b.s("consumer_id"), c.id, b.s("bitrates"), Date())
        val channel = channelJson(c, host).apply {
            addProperty("channel_url", abs(c.url, host))
            addProperty("channel_views", channelViews.count { it.channelId == c.id })
            addProperty("is_favourite", false)
        }
        val ads = catalogue.ads.map { json("banner_id" to it.bannerId, "name" to it.name, "description" to it.description,
            "image" to abs(it.image, host), "url" to abs(it.url, host)) }
        return result().apply { add("channel", channel); add("ads", toJson(ads)) }
    }

    private fun recentChannels(b: JsonObject, host: String): JsonObject {
        val ids = channelViews.filter { it.consumerId == b.s("consumer_id") }.asReversed().map { it.channelId }.distinct()
        val list = ids.mapNotNull { id -> catalogue.channels.firstOrNull { it.id == id } }.map { channelJson(it, host) }
        return result().apply { addProperty("totals", list.size); add("recent_channels", toJson(list)) }
    }

    private fun bannerClick(b: JsonObject): JsonObject {
        val id = b.s("banner_id").toIntOrNull()
        val ad = catalogue.ads.firstOrNull { it.bannerId == id } ?: fail("Unknown banner '${b.s("banner_id")}'")
        bannerClicks += BannerClick(b.s("consumer_id"), ad.bannerId, Date())
        return result("000", "Click recorded")
    }

    companion object {
        const val RADIUS_KM = 50.0
    }
}

/** args: [port (default 8089)] [data file (default stubs/api/standin-data.json)]; prints the URL and blocks. */
fun main(args: Array<String>) {
    val standIn = ApiStandIn(File(args.getOrNull(1) ?: "stubs/api/standin-data.json"))
    standIn.start(args.getOrNull(0)?.toInt() ?: 8089)
    Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
    println(standIn.url)
    Thread.currentThread().join()
}

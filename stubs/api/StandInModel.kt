// State, catalogue and helpers of the API stand-in (see ApiStandIn.kt).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// ---- state (read by tests) ----

class Customer(
    val custid: String, val username: String, var password: String, var custname: String, val email: String,
    val logintype: String, var os: String, var deviceToken: String,
    var custaddress: String = "", var telephone: String = "",
    /** Last DeleteStatus sent by UpdateFixITCustomerDeleteStatus; cleared (null) by a successful login. */
    var deleteStatus: String? = null,
    var loggedIn: Boolean = true,
)

class Technician(
    val agentcode: String, val name: String, val surname: String, val tradename: String, val telephone: String,
    var latitude: Double, var longitude: Double, var online: Boolean, val jobtypes: Set<String>, val fixittype: String,
    var lastFound: Date, val png: ByteArray,
)

class Job(
    val jobid: String, val custid: String, val jobtype: String, var jobstatus: String, val jobdate: Date,
    val custname: String, val custaddress: String, val custlatitude: String, val custlongtitude: String,
    val custremark: String, val custtelephone: String, val jobdesc: String,
    var agentcode: String = "", var rating: Int? = null, var ratingcomment: String = "",
    var signimage: String = "", var finishedAt: Date? = null,
) {
    val isOpen get() = jobstatus == "CREATE" || jobstatus == "ACCEPT"
    val isManual get() = jobtype == MANUAL_JOBTYPE
}

class PartReset(val logId: Int, val partId: Int, val serialno: String, val barcode: String, val date: Date,
                val statusBefore: Int, val start: Date, val expire: Date)

class PartWarranty(val id: Int, val name: String, val months: Int, var start: Date, var expire: Date,
                   val resets: MutableList<PartReset> = mutableListOf())

class Registration(val serialno: String, val custid: String, val productid: String, val ppm: String,
                   val start: Date, val expire: Date, val parts: List<PartWarranty>)

class TrackingCall(val custid: String, val agentcode: String, val telephone: String, val state: String, val os: String, val date: Date)
class ChannelView(val consumerId: String, val channelId: Int, val bitrates: String, val date: Date)
class BannerClick(val consumerId: String, val bannerId: Int, val date: Date)

// ---- catalogue (from the data file) ----

class TechnicianData(val agentcode: String, val name: String, val surname: String, val tradename: String, val telephone: String,
                     val latitude: Double, val longitude: Double, val online: Boolean, val jobtypes: Set<String>, val fixittype: String)
class Service(val serviceid: String, val servicename: String, val serviceremark: String)
class PartSpec(val name: String, val months: Int)
class ProductType(val agentcode: String, val parts: List<PartSpec>)
class ServiceEntry(val sv_id: String, val sv_date: String, val sv_type: String, val sv_title: String, val sv_detail: String,
                   val agentcode: String, val jobid: String)
class Product(val serialno: String, val productid: String, val productname: String, val producttype: String,
              val productimage: String, val warrantyMonths: Int, val serviceHistory: List<ServiceEntry>)
class Category(val id: Int, val name: String, val description: String)
class Channel(val id: Int, val name: String, val description: String, val logo: String, val url: String, val categories: List<Category>)
class Ad(val bannerId: Int, val name: String, val description: String, val image: String, val url: String)
class AdScreen(val isShowAds: String, val url: String, val urlAdsLink: String)

class Catalogue(
    val technicians: List<TechnicianData>, val services: Map<String, List<Service>>, val productTypes: Map<String, ProductType>,
    val products: Map<String, Product>, val channels: List<Channel>, val ads: List<Ad>, val adScreen: AdScreen,
    val promotionScreen: JsonObject, val storeVersion: String,
) {
    companion object {
        fun load(file: File): Catalogue {
            val root = JsonParser().parse(file.readText(Charsets.UTF_8)).asJsonObject
            return Catalogue(
                technicians = root.arr("technicians").map { t ->
                    TechnicianData(t.s("agentcode"), t.s("name"), t.s("surname"), t.s("tradename"), t.s("telephone"),
                        t.d("latitude"), t.d("longitude"), t.b("online"), t.strings("jobtypes").toSet(), t.s("fixittype"))
                },
                services = root.obj("services").entrySet().associate { (type, list) ->
                    type to list.asJsonArray.map { it.asJsonObject }.map { Service(it.s("serviceid"), it.s("servicename"), it.s("serviceremark")) }
                },
                productTypes = root.obj("product_types").entrySet().associate { (type, v) ->
                    val o = v.asJsonObject
                    type to ProductType(o.s("agentcode"), o.arr("parts").map { PartSpec(it.s("name"), it.i("months")) })
                },
                products = root.arr("products").map { p ->
                    Product(p.s("serialno"), p.s("productid"), p.s("productname"), p.s("producttype"), p.s("productimage"),
                        p.i("warranty_months"), p.arr("service_history").map {
                            ServiceEntry(it.s("sv_id"), it.s("sv_date"), it.s("sv_type"), it.s("sv_title"), it.s("sv_detail"), it.s("agentcode"), it.s("jobid"))
                        })
                }.associateBy { it.serialno },
                channels = root.arr("channels").map { c ->
                    Channel(c.i("channel_id"), c.s("name"), c.s("description"), c.s("logo"), c.s("url"),
                        c.arr("categories").map { Category(it.i("id"), it.s("name"), it.s("description")) })
                },
                ads = root.arr("ads").map { Ad(it.i("banner_id"), it.s("name"), it.s("description"), it.s("image"), it.s("url")) },
                adScreen = root.obj("ad_screen").let { AdScreen(it.s("isShowAds", "F"), it.s("url"), it.s("urlAdsLink")) },
                promotionScreen = root.obj("promotion_screen"),
                storeVersion = root.s("store_version"),
            )
        }
    }
}

// ---- helpers ----

const val MANUAL_JOBTYPE = "99"

/** A business error: becomes {result_code, result_desc} with HTTP 200. */
class ApiError(val code: String, message: String) : RuntimeException(message)

fun fail(message: String, code: String = "-001"): Nothing = throw ApiError(code, message)

fun JsonObject.s(key: String, default: String = ""): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: default
fun JsonObject.d(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
fun JsonObject.i(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
fun JsonObject.b(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
fun JsonObject.obj(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
fun JsonObject.arr(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonObject) it.asJsonObject else JsonObject() } ?: emptyList()
fun JsonObject.strings(key: String): List<String> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

/** Builds a JSON object from pairs; values may be String, Number, Boolean, JsonElement, List or null. */
fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, toJson(v)) } }

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().apply { v.forEach { add(toJson(it)) } }
    else -> JsonPrimitive(v.toString())
}

fun result(code: String = "000", desc: String = "Success") = json("result_code" to code, "result_desc" to desc)

fun fmt(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
fun jobDate(d: Date) = fmt(d, "dd/MM/yyyy HH:mm:ss")          // history, ratings, sv_date
fun warrantyDate(d: Date) = fmt(d, "dd/MM/yyyy HH:mm:ss")     // product list (24-hour, as the app parses)
fun isoDate(d: Date) = fmt(d, "yyyy-MM-dd HH:mm:ss")          // product detail / timeline / parts

fun plusMonths(d: Date, months: Int): Date = Calendar.getInstance().apply { time = d; add(Calendar.MONTH, months) }.time

/** Whole months from [from] to [to], clamped to 0..[max]. */
fun monthsBetween(from: Date, to: Date, max: Int): Int {
    var n = 0
    while (n < max && !plusMonths(from, n + 1).after(to)) n++
    return n
}

fun passedPercent(start: Date, expire: Date, now: Date): Double {
    val total = (expire.time - start.time).toDouble()
    if (total <= 0) return 100.0
    val p = ((now.time - start.time) / total * 100).coerceIn(0.0, 100.0)
    return Math.round(p * 100) / 100.0
}

/** 1 = fine, 2 = less than a month left, 3 = expired. */
fun partStatus(expire: Date, now: Date): Int = when {
    !now.before(expire) -> 3
    plusMonths(now, 1).after(expire) -> 2
    else -> 1
}

fun haversineKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math::toRadians
    val a = sin((r(lat2) - r(lat1)) / 2).pow(2) + cos(r(lat1)) * cos(r(lat2)) * sin((r(lng2) - r(lng1)) / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

/** A small PNG: a solid square of the given colour. */
fun solidPng(color: Color, size: Int = 96): ByteArray {
    val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = color; g.fillRect(0, 0, size, size)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

fun colorFor(seed: Int): Color = Color.getHSBColor(((seed * 0.61803398875) % 1.0).toFloat().let { if (it < 0) it + 1 else it }, 0.65f, 0.9f)

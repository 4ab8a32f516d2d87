// Stand-in of the shop's backend, for running the app on this machine: the JSON API that APIService calls, and a
// plain page for each web shop page the WebViews load. Not the real server. Data comes from seed.json and is kept
// in memory. Start: mvn -B -q -f stubs/pom.xml compile exec:java   (a port: -Dexec.args=9090)
package stub

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

data class User(val userID: String, val firstName: String, val lastName: String, var email: String,
                var password: String, var mobile: String, val image: String, val address: String?)
data class Order(val orderID: String, val userID: String, val type: String, val date: String, val courier: String,
                 val payment: String, val address: String, var status: String)
data class Item(val orderID: String, val image: String, val title: String, val store: String, val price: String,
                val quantity: String)
data class Transaction(val transactionID: String, val userID: String, val description: String, val date: String,
                       val payment: String, val amount: String)
data class Notification(val notificationID: String, val userID: String, val title: String, val date: String,
                        val description: String)
class Seed(val users: MutableList<User>, val orders: List<Order>, val items: List<Item>,
           val transactions: List<Transaction>, val notifications: List<Notification>)

const val BASE = "/capstone/public/"
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val MOBILE = Regex("^(09|\\+639)\\d{9}$")
private val NAME = Regex("^[\\p{L} .'-]{1,50}$")

class Backend(private val data: Seed) {
    val resetRequests = mutableListOf<String>()
    private val sessions = mutableMapOf<String, String>()

    private fun user(id: String?) = data.users.find { it.userID == id }
    private fun items(orderID: String) = data.items.filter { it.orderID == orderID }
    private fun amount(item: Item) = BigDecimal(item.price).multiply(BigDecimal(item.quantity))
    private fun total(orderID: String) = items(orderID).fold(BigDecimal.ZERO) { sum, item -> sum + amount(item) }
    private fun count(orderID: String) = items(orderID).sumOf { it.quantity.toInt() }

    private fun status(ok: Boolean, error: String = "") = mapOf("Status" to if (ok) "1" else "0", "Error" to error)
    private fun login(user: User) = mapOf("Status" to "1", "User_ID" to user.userID, "First_Name" to user.firstName,
        "Last_Name" to user.lastName, "Mobile" to user.mobile, "Image" to user.image, "Email" to user.email, "Error" to "")
    private fun passwordError(password: String) =
        if (password.length < 8) "Password must be at least 8 characters long." else null

    /** Answers one API call under mobile/: the reply's HTTP code and its JSON value. */
    fun api(call: String, body: Map<String, String>, host: String): Pair<Int, Any> {
        val email = body["email"].orEmpty().trim()
        return when (call) {
            "login" -> when {
                email.isEmpty() || body["password"].isNullOrEmpty() -> 200 to status(false, "Email address and password are required.")
                !EMAIL.matches(email) -> 200 to status(false, "Please enter a valid email address.")
                else -> 200 to (data.users.find { it.email.equals(email, true) && it.password == body["password"] }
                    ?.let { login(it) } ?: status(false))
            }
            "signup" -> {
                val first = body["firstName"].orEmpty().trim()
                val last = body["lastName"].orEmpty().trim()
                val password = body["password"].orEmpty()
                val error = when {
                    !NAME.matches(first) || !NAME.matches(last) -> "Please enter your first and last name."
                    !EMAIL.matches(email) -> "Please enter a valid email address."
                    else -> passwordError(password)
                }
                when {
                    error != null -> 200 to status(false, error)
                    data.users.any { it.email.equals(email, true) } -> 200 to status(false)
                    else -> {
                        val id = ((data.users.maxOfOrNull { it.userID.toInt() } ?: 0) + 1).toString()
                        val user = User(id, first, last, email, password, "", "default.png", null)
                        data.users.add(user)
                        200 to login(user)
                    }
                }
            }
            "forgot" -> when {
                !EMAIL.matches(email) -> 200 to status(false, "Please enter a valid email address.")
                data.users.none { it.email.equals(email, true) } -> 200 to status(false)
                else -> { resetRequests.add(email); 200 to status(true) }
            }
            "email" -> {
                val user = user(body["userID"]) ?: return 404 to status(false, "User not found.")
                when {
                    !EMAIL.matches(email) -> 200 to status(false, "Please enter a valid email address.")
                    data.users.any { it !== user && it.email.equals(email, true) } -> 200 to status(false)
                    else -> { user.email = email; 200 to status(true) }
                }
            }
            "mobile" -> {
                val user = user(body["userID"]) ?: return 404 to status(false, "User not found.")
                val mobile = body["mobile"].orEmpty().trim()
                when {
                    !MOBILE.matches(mobile) -> 200 to status(false, "Please enter a valid mobile number, such as 09171234567.")
                    data.users.any { it !== user && it.mobile == mobile } -> 200 to status(false)
                    else -> { user.mobile = mobile; 200 to status(true) }
                }
            }
            "password" -> {
                val user = user(body["userID"]) ?: return 404 to status(false, "User not found.")
                val error = passwordError(body["password"].orEmpty())
                when {
                    error != null -> 200 to status(false, error)
                    user.password != body["currentPassword"] -> 200 to status(false)
                    else -> { user.password = body["password"].orEmpty(); 200 to status(true) }
                }
            }
            "address" -> 200 to mapOf("Address" to (user(body["userID"])?.address ?: "0"))
            "orders" -> 200 to data.orders.filter { it.userID == body["userID"] }.map {
                mapOf("Order_ID" to it.orderID, "Type" to it.type, "Items" to count(it.orderID).toString(),
                    "Date" to it.date, "Amount" to total(it.orderID).toPlainString())
            }
            "order" -> {
                val order = data.orders.find { it.orderID == body["orderID"] }
                    ?: return 404 to mapOf("Error" to "Order not found.")
                200 to orderJson(order, host)
            }
            "cancel" -> {
                val order = data.orders.find { it.orderID == body["orderID"] && it.userID == body["userID"] }
                when {
                    order == null -> 200 to status(false, "Order not found.")
                    order.status != "0" && order.status != "1" ->
                        200 to status(false, "Order ID ${order.orderID} can no longer be cancelled.")
                    else -> { order.status = "4"; 200 to orderJson(order, host) + status(true) }
                }
            }
            "items" -> 200 to items(body["orderID"].orEmpty()).map {
                mapOf("Image" to it.image, "Title" to it.title, "Store" to it.store, "Price" to it.price,
                    "Quantity" to it.quantity, "Amount" to amount(it).toPlainString())
            }
            "transactions" -> 200 to data.transactions.filter { it.userID == body["userID"] }.map {
                mapOf("Transaction_ID" to it.transactionID, "Description" to it.description, "Date" to it.date,
                    "Payment" to it.payment, "Amount" to it.amount)
            }
            "notifications" -> 200 to data.notifications.filter { it.userID == body["userID"] }.map { notificationJson(it) }
            "notification" -> {
                val notification = data.notifications.find { it.notificationID == body["notificationID"] }
                    ?: return 404 to mapOf("Error" to "Notification not found.")
                200 to notificationJson(notification)
            }
            else -> 404 to mapOf("Error" to "No such call.")
        }
    }

    private fun orderJson(order: Order, host: String) = mapOf("Order_ID" to order.orderID,
        "Items" to count(order.orderID).toString(), "Address" to order.address, "Date" to order.date,
        "Type" to order.type, "Courier" to order.courier, "Amount" to total(order.orderID).toPlainString(),
        "Payment_Method" to order.payment, "Status" to order.status,
        "Link" to "http://$host${BASE}track/${order.orderID}", "Error" to "")

    private fun notificationJson(it: Notification) = mapOf("Notification_ID" to it.notificationID,
        "Title" to it.title, "Description" to it.description, "Date" to it.date)

    /** A plain page for a web shop path; home signs in from its form POST, logout ends the session. */
    fun page(path: String, form: Map<String, String>, session: String?): Pair<String?, String> {
        var cookie: String? = null
        var user = user(sessions[session])
        when (path) {
            "home" -> data.users.find { it.email.equals(form["email"], true) && it.password == form["password"] }?.let {
                cookie = UUID.randomUUID().toString()
                sessions[cookie!!] = it.userID
                user = it
            }
            "logout" -> session?.let { sessions.remove(it) }
        }
        val who = if (path == "logout" || user == null) "Not signed in." else "Signed in as ${user!!.firstName} ${user!!.lastName}."
        return cookie to "<html><body><h1>${html(path)}</h1><p>${html(who)}</p></body></html>"
    }

    fun isImage(kind: String, name: String) = when (kind) {
        "user" -> data.users.any { it.image == name }
        "products" -> data.items.any { it.image == name }
        else -> false
    }
}

private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

private fun form(text: String) = text.split("&").filter { "=" in it }.associate {
    val (key, value) = it.split("=", limit = 2)
    URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    val gson = Gson()
    val seed = Backend::class.java.getResource("/seed.json")!!.readText()
    val backend = Backend(gson.fromJson(seed, Seed::class.java))
    val placeholder = Backend::class.java.getResource("/placeholder.png")!!.readBytes()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext(BASE) { exchange: HttpExchange ->
        exchange.use {
            val path = it.requestURI.path.removePrefix(BASE)
            val text = it.requestBody.readBytes().toString(Charsets.UTF_8)
            val (code, type, bytes) = when {
                path.startsWith("mobile/") && path.removePrefix("mobile/") !in setOf("addresses", "wallet") -> {
                    val body: Map<String, String> = runCatching {
                        gson.fromJson<Map<String, String>>(text, object : TypeToken<Map<String, String>>() {}.type)
                    }.getOrNull() ?: emptyMap()
                    val host = it.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
                    val (code, reply) = backend.api(path.removePrefix("mobile/"), body, host)
                    Triple(code, "application/json", gson.toJson(reply).toByteArray())
                }
                path.startsWith("uploads/") -> {
                    val parts = path.split("/")
                    if (parts.size == 3 && backend.isImage(parts[1], parts[2])) Triple(200, "image/png", placeholder)
                    else Triple(404, "text/plain", "Not found".toByteArray())
                }
                else -> {
                    val session = it.requestHeaders["Cookie"].orEmpty().flatMap { c -> c.split(";") }
                        .map { c -> c.trim() }.find { c -> c.startsWith("session=") }?.removePrefix("session=")
                    val (cookie, page) = backend.page(path, form(text), session)
                    cookie?.let { c -> it.responseHeaders.add("Set-Cookie", "session=$c; Path=$BASE") }
                    Triple(200, "text/html; charset=utf-8", page.toByteArray())
                }
            }
            println("${it.requestMethod} ${it.requestURI} -> $code")
            it.responseHeaders.add("Content-Type", type)
            it.sendResponseHeaders(code, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }
    server.start()
    println("Stand-in backend on http://127.0.0.1:$port$BASE")
}

// Stand-in for the app's sign-in server (send code, login, me), run on this machine for the start
// and the tests. It is not the real service: codes are kept in memory and "sent" by keeping them
// here, where codeSentTo reads them as a phone would receive them.
package servers

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import kotlin.random.Random

class SignInServer(port: Int) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val codes = mutableMapOf<String, String>()
    private val users = mutableMapOf<String, Map<String, Any>>()
    private val tokens = mutableMapOf<String, String>()

    init {
        server.createContext("/auth/send-code") { handle(it) { body -> sendCode(body) } }
        server.createContext("/auth/login") { handle(it) { body -> login(body) } }
        server.createContext("/auth/me") { exchange ->
            handle(exchange) {
                val phone = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
                if (phone == null) 401 to mapOf("detail" to "未登录")
                else 200 to mapOf("code" to 200, "msg" to "ok", "data" to users.getValue(phone))
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The last code sent to the phone, as its owner would read it. */
    fun codeSentTo(phone: String): String? = synchronized(this) { codes[phone] }

    private fun sendCode(body: Map<*, *>): Pair<Int, Any> {
        val phone = body["phone"] as? String ?: ""
        if (phone.length != 11 || !phone.all { it.isDigit() }) return 400 to mapOf("detail" to "手机号格式错误")
        codes[phone] = (0 until 6).map { Random.nextInt(10) }.joinToString("")
        return 200 to mapOf("code" to 200, "msg" to "验证码已发送")
    }

    private fun login(body: Map<*, *>): Pair<Int, Any> {
        val phone = body["phone"] as? String ?: ""
        val code = body["code"] as? String ?: ""
        if (code.isBlank()) return 400 to mapOf("detail" to "请输入验证码")
        if (codes[phone] != code) return 400 to mapOf("detail" to "验证码错误")
        codes.remove(phone)
        val user = users.getOrPut(phone) {
            mapOf("id" to users.size + 1, "phone" to phone, "nickname" to "用户" + phone.takeLast(4), "avatar" to "")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = phone
        return 200 to mapOf("user" to user, "access_token" to token, "token_type" to "bearer")
    }

    private fun handle(exchange: HttpExchange, answer: (Map<*, *>) -> Pair<Int, Any>) {
        val request = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, reply) = synchronized(this) {
            answer(if (request.isBlank()) emptyMap<Any, Any>() else gson.fromJson(request, Map::class.java))
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

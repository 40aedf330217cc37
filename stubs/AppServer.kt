// Stand-in for the app's server, which can't be had here: an HTTP server on this machine that keeps the
// accounts of a JSON file (stubs/accounts.json) and answers, by comparing what it is sent:
// POST /account {login} -> 404, or {hasPassword, hasSms};
// POST /session {login, password, sha} -> 404, 401, or the account without its password, with its id.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class AppServer(accounts: File, port: Int = 0) {
    private val accounts = JSONArray(accounts.readText()).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/account") { exchange ->
            answer(exchange) { account, _ ->
                JSONObject().put("hasPassword", account.has("password")).put("hasSms", account.optBoolean("smsVerified"))
            }
        }
        server.createContext("/session") { exchange ->
            answer(exchange) { account, request ->
                if (!account.has("password") || account.getString("password") != request.optString("password")) 401
                else JSONObject(account.toString()).put("id", account.getString("login")).apply { remove("password") }
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange, reply: (JSONObject, JSONObject) -> Any) {
        val request = JSONObject(exchange.requestBody.reader().readText())
        val account = accounts.find { it.getString("login") == request.optString("login") }
        val result = if (account == null) 404 else reply(account, request)
        val body = (result as? JSONObject)?.toString()?.toByteArray()
        exchange.sendResponseHeaders(if (body == null) result as Int else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    fun stop() = server.stop(0)
}

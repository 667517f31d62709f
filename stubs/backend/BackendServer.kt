// A small working replacement for the app's REST backend, which can't be had here. It serves the
// five endpoints of com.valvotra.client.api.Api on 127.0.0.1 from data.json beside this file,
// computing every answer from that data and the request; each answer wraps its payload in "data".
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendServer(dataFile: File = File("stubs/backend/data.json"), port: Int = 0) {
    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The (phone, tag_id) pairs that api/tagsphone/store has recorded. */
    val storedTags = mutableListOf<Pair<String, Int>>()

    /** How many requests each path has had. */
    val hits = mutableMapOf<String, Int>()

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("api/langs") { _ -> data["langs"] }
        route("api/tags") { _ -> data["tags"] }
        route("api/content") { q ->
            val tag = q["tags_id"]?.toIntOrNull() ?: return@route null
            val published = q["published"]?.toIntOrNull() ?: 1
            JsonArray().apply {
                content().filter { it["tags_id"].asInt == tag && it["published"].asInt == published }.forEach(::add)
            }
        }
        route("api/tagsphone/store") { q ->
            val phone = q["phone"]?.takeIf { it.isNotEmpty() } ?: return@route null
            val tag = q["tag_id"]?.toIntOrNull() ?: return@route null
            synchronized(storedTags) { storedTags.add(phone to tag) }
            JsonObject().apply { addProperty("phone", phone); addProperty("tag_id", tag) }
        }
        route("api/content/count") { q ->
            val news = content().find { it["id"].asString == q["id"] } ?: return@route null
            synchronized(this) { news.addProperty("count_view", news["count_view"].asInt + 1) }
            news
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun content() = data["content"].asJsonArray.map { it.asJsonObject }

    /** An answer of null is a 422: the request lacks what the endpoint needs. */
    private fun route(path: String, answer: (Map<String, String>) -> Any?) {
        server.createContext("/$path") { exchange ->
            synchronized(hits) { hits[path] = (hits[path] ?: 0) + 1 }
            val payload = if (exchange.requestURI.path.trimEnd('/') == "/$path") answer(params(exchange)) else null
            val body = Gson().toJson(mapOf("data" to payload)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (payload == null) 422 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    private fun params(exchange: HttpExchange): Map<String, String> {
        val query = exchange.requestURI.rawQuery.orEmpty()
        val form = exchange.requestBody.bufferedReader().readText()
        return "$query&$form".split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}

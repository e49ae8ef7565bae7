/*
 * Stand-in for the servers that the app talks to and that can't be had here: the cabinet
 * (its page, which starts a session, /api/mayak/pauza, /api/mayak/provodi and /api/alerts),
 * the link-code service (/api/link/redeem) and the update service (/app/version.json and the
 * file it names). One JDK HTTP server on loopback; the runs and tests start it in-process.
 */
package org.pelsavan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class StubServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The receiving address that this server hands out; the cabinet is the same host and port. */
    val adres: String get() = "http://127.0.0.1:${server.address.port}"

    /** Beacons it knows: ident to name. */
    private val mayaki = ConcurrentHashMap<String, String>()
    /** Link codes not yet redeemed: code to ident. */
    private val kody = ConcurrentHashMap<String, String>()
    private val sessii = ConcurrentHashMap.newKeySet<String>()
    /** The cabinet's alerts, by id. */
    val trevogi = ConcurrentHashMap<Long, JSONObject>()
    /** Recorded pauses and "see me off" promises: ident to the last request. */
    val pauzy = ConcurrentHashMap<String, JSONObject>()
    val provody = ConcurrentHashMap<String, JSONObject>()

    /** The update it offers: a file and the version that it is. */
    private val fayl = "Свой Маяк 1.8".toByteArray()
    private val versiya = 9

    fun dobavitMayak(ident: String, nazvanie: String) { mayaki[ident] = nazvanie }

    fun vydatKod(kod: String, ident: String) { kody[kod] = ident }

    fun start(): StubServer {
        // The cabinet page: each visit starts a session.
        server.createContext("/") { ex ->
            val sessiya = UUID.randomUUID().toString()
            sessii += sessiya
            ex.responseHeaders.add("Set-Cookie", "sessiya=$sessiya; Path=/")
            otvetit(ex, 200, "<html><body>Кабинет</body></html>", "text/html")
        }
        server.createContext("/api/link/redeem") { ex ->
            val ident = kody.remove(JSONObject(telo(ex)).optString("code"))
            if (ident == null) {
                otvetit(ex, 404, JSONObject().put("error", "Код не найден или уже использован").toString())
            } else {
                otvetit(ex, 200, JSONObject().put("идентификатор", ident).put("название", mayaki[ident])
                    .put("адрес_приёма", adres).toString())
            }
        }
        server.createContext("/api/mayak/pauza") { zapisat(it, pauzy) }
        server.createContext("/api/mayak/provodi") { zapisat(it, provody) }
        server.createContext("/api/alerts") { ex ->
            val kuki = ex.requestHeaders.getFirst("Cookie").orEmpty()
            val voshel = kuki.split(";").any { it.trim().removePrefix("sessiya=") in sessii }
            if (!voshel) otvetit(ex, 401, JSONObject().put("error", "Нужен вход в кабинет").toString())
            else otvetit(ex, 200, JSONObject().put("alerts", JSONArray(trevogi.values.toList())).toString())
        }
        server.createContext("/app/version.json") { ex ->
            val sha = MessageDigest.getInstance("SHA-256").digest(fayl).joinToString("") { "%02x".format(it) }
            otvetit(ex, 200, JSONObject().put("versionCode", versiya).put("versionName", "1.${versiya - 1}")
                .put("url", "$adres/app/svoy-mayak.apk").put("sha256", sha).put("size", fayl.size)
                .put("changes", JSONArray(listOf("Сторож тревог"))).toString())
        }
        server.createContext("/app/svoy-mayak.apk") { ex ->
            ex.sendResponseHeaders(200, fayl.size.toLong())
            ex.responseBody.use { it.write(fayl) }
        }
        server.start()
        return this
    }

    private fun zapisat(ex: HttpExchange, kuda: MutableMap<String, JSONObject>) {
        val zapros = JSONObject(telo(ex))
        val ident = zapros.optString("ident")
        if (!mayaki.containsKey(ident)) return otvetit(ex, 404, JSONObject().put("error", "Маяк неизвестен").toString())
        kuda[ident] = zapros
        otvetit(ex, 200, JSONObject().put("ok", true).toString())
    }

    private fun telo(ex: HttpExchange) = ex.requestBody.bufferedReader().use { it.readText() }

    private fun otvetit(ex: HttpExchange, kod: Int, tekst: String, tip: String = "application/json") {
        val bajty = tekst.toByteArray()
        ex.responseHeaders.add("Content-Type", "$tip; charset=utf-8")
        ex.sendResponseHeaders(kod, bajty.size.toLong())
        ex.responseBody.use { it.write(bajty) }
    }
}

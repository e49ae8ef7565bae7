/*
 * Sends a one-time link code to a server and turns the reply into a beacon identifier, name and
 * receive address, or into a user-facing error message. obmenyat queues the request on a private
 * background thread. It maps the HTTP status and the JSON body to either a Uspeh or an error text,
 * and posts the outcome back to the main thread.
 */
package org.pelsavan.client

import android.os.Handler
import android.os.Looper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Обмен кода привязки на идентификатор и параметры маяка
 * без ручного ввода данных.
 */
object PrivyazkaPoKodu {
    /**
     * Holds the server's answer; nazvanie and adresPriema fall back to fixed defaults when the
     * reply omits them.
     */
    data class Uspeh(val identifikator: String, val nazvanie: String, val adresPriema: String)

    private const val ADRES = "https://lk.example/api/link/redeem"
    private const val TAJMAUT = 20_000

    /**
     * A single worker thread, so exchanges run one at a time in the order they were requested.
     */
    private val potok: ExecutorService = Executors.newSingleThreadExecutor()
    private val glavnyy = Handler(Looper.getMainLooper())

    fun obmenyat(kod: String, naOtvet: (Uspeh?, oshibka: String?) -> Unit) {
        // The callback is delivered on the main looper even after a failure, because the post
        // comes after the whole try block.
        potok.execute {
            var uspeh: Uspeh? = null
            var oshibka: String? = null
            var soedinenie: HttpURLConnection? = null
            try {
                // When the system property is set, its value replaces the built-in address.
                soedinenie = (URL(System.getProperty("pelsavan.privyazka.adres", ADRES)).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = TAJMAUT
                    readTimeout = TAJMAUT
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                }
                soedinenie.outputStream.use {
                    it.write(
                        JSONObject().put("code", kod).toString().toByteArray(Charsets.UTF_8)
                    )
                }
                val kodOtveta = soedinenie.responseCode
                // For non-2xx statuses the body comes from the error stream, which can be null;
                // orEmpty then gives an empty text.
                val potokOtveta = if (kodOtveta in 200..299) soedinenie.inputStream else soedinenie.errorStream
                val tekst = potokOtveta?.let { potok ->
                    BufferedReader(InputStreamReader(potok, Charsets.UTF_8)).use { it.readText() }
                }.orEmpty()
                if (kodOtveta in 200..299) {
                    // If the identifier is missing, getString throws, and the generic catch below
                    // turns that into the parse-error message.
                    val json = JSONObject(tekst)
                    uspeh = Uspeh(
                        identifikator = json.getString("идентификатор"),
                        nazvanie = json.optString("название", "Мой маяк"),
                        adresPriema = json.optString("адрес_приёма", "https://track.example"),
                    )
                } else {
                    // сервер присылает текст ошибки — показываем как есть
                    oshibka = try {
                        // optString returns an empty string when there is no error field, and
                        // takeIf turns that into null so the default message is used. An empty or
                        // non-JSON body reaches the default through the catch.
                        JSONObject(tekst).optString("error").takeIf { it.isNotEmpty() }
                    } catch (e: Exception) {
                        null
                    } ?: "Код не подошёл. Проверьте, не истёк ли он"
                }
            } catch (e: IOException) {
                oshibka = "Нет связи с сервером. Проверьте интернет и попробуйте ещё раз"
            } catch (e: Exception) {
                oshibka = "Не получилось разобрать ответ сервера"
            } finally {
                soedinenie?.disconnect()
            }
            // naOtvet never gets both a result and an error.
            glavnyy.post { naOtvet(uspeh, oshibka) }
        }
    }
}

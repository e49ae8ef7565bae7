/*
 * Tells the cabinet that the beacon is paused for a given number of minutes. If the beacon number
 * is blank, gotovo(false) runs at once on the caller's thread. Otherwise a new thread POSTs JSON
 * with ident and minut and calls gotovo on that same worker thread. The result is true only for a
 * 2xx response.
 */
package org.pelsavan.client

import android.content.Context
import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Сообщение кабинету о паузе маяка на N минут. */
object Pauza {

    // Адрес кабинета берётся из настроек; если он пуст — адрес по умолчанию
    fun soobshchit(context: Context, minut: Int, gotovo: (Boolean) -> Unit) {
        val ident = MainFragment.nomerMayaka(context)
        if (ident.isBlank()) { gotovo(false); return }

        Thread {
            var dostavleno = false
            var connection: HttpURLConnection? = null
            try {
                val osnova = AdresKabineta.iz(MainFragment.adresPriema(context))
                    .trimEnd('/')
                    .ifEmpty { KABINET_PO_UMOLCHANIYU }
                connection = URL("$osnova/api/mayak/pauza").openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "POST"
                    connectTimeout = 10000
                    readTimeout = 10000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                }
                OutputStreamWriter(connection.outputStream).use {
                    it.write(JSONObject().put("ident", ident).put("minut", minut).toString())
                }
                // Reading responseCode sends the request; redirects and error codes count as
                // undelivered.
                dostavleno = connection.responseCode in 200..299
            } catch (e: Exception) {
                // Any failure is only logged, and dostavleno stays false.
                Log.w("Pauza", "не сообщили о паузе: ${e.message}")
            } finally {
                connection?.disconnect()
            }
            gotovo(dostavleno)
        }.start()
    }

    private const val KABINET_PO_UMOLCHANIYU = "https://cabinet.example"

}

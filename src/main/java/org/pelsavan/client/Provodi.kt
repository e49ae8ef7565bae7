package org.pelsavan.client

import android.content.Context
import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Сообщает серверу кабинета об обещании: на сколько минут и куда.
 */
object Provodi {
    /** адрес кабинета, если из адреса приёма его получить не удалось */
    private const val KABINET_PO_UMOLCHANIYU = "https://lk.example"

    /**
     * Сообщить серверу, фоново. Без номера маяка сообщать нечего —
     * сразу отвечаем false.
     */
    fun soobshchit(context: Context, minut: Int, kuda: String, gotovo: (Boolean) -> Unit) {
        val ident = MainFragment.nomerMayaka(context)
        // Here gotovo is called synchronously on the caller's thread. On the other path it runs on
        // the background thread.
        if (ident.isBlank()) {
            gotovo(false)
            return
        }
        // gotovo runs on this thread, not the main one, so callers must switch threads before
        // touching views.
        Thread { otpravit(context, ident, minut, kuda, gotovo) }.start()
    }

    private fun otpravit(
        context: Context,
        ident: String,
        minut: Int,
        kuda: String,
        gotovo: (Boolean) -> Unit,
    ) {
        var uspeh = false
        var soedinenie: HttpURLConnection? = null
        try {
            // адрес кабинета выводим из адреса приёма, запрос — на /api/mayak/provodi
            val hostAdres = MainFragment.adresPriema(context)
            val korennoy = AdresKabineta.iz(hostAdres).trimEnd('/')
                .ifEmpty { KABINET_PO_UMOLCHANIYU }
            val url = URL("$korennoy/api/mayak/provodi")
            soedinenie = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
            val telo = JSONObject()
                .put("ident", ident)
                .put("minut", minut)
                .put("kuda", kuda)
            OutputStreamWriter(soedinenie.outputStream).use { it.write(telo.toString()) }
            val kod = soedinenie.responseCode
            // Only the status code is checked, and the response body is never read.
            uspeh = kod in 200..299
        } catch (e: Exception) {
            // при ошибке вызывающему уходит false
            Log.w("Provodi", "не сообщили об обещании: ${e.message}")
        } finally {
            soedinenie?.disconnect()
        }
        // Reached whether the send succeeded or threw, so gotovo is always called exactly once.
        gotovo(uspeh)
    }
}

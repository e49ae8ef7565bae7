/*
 * Runs a foreground service that asks the cabinet's /api/alerts endpoint about alerts once a
 * minute and raises a high-priority notification for each new unresolved sos alert. onCreate
 * creates the channels, goes foreground and posts krug to the main looper. Each round, proverit
 * starts a background thread that sends the request with the WebView's cookies and passes the body
 * to razobrat. razobrat keeps the ids it has already announced in a string set in default shared
 * preferences, so a restart does not announce them twice. soglasovat starts or stops the service
 * according to the "storozh" preference.
 */
package org.pelsavan.client

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * Сторож тревог: раз в минуту спрашивает кабинет о тревогах (/api/alerts)
 * и на каждую новую нерешённую тревогу kind=sos показывает на телефоне
 * уведомление-тревогу. От местоположения не зависит — только связь с кабинетом.
 */
class StorozhTrevog : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private var idyot = false

    override fun onCreate() {
        super.onCreate()
        // The "default" channel must exist on Android O and later before startForeground posts a
        // notification on it, so the channels are created first.
        sozdatKanaly(this)
        startForeground(ID_SLUZHBY, znachokSluzhby())
        idyot = true
        // The first check runs immediately. Later checks are rescheduled by krug itself.
        handler.post(krug)
        Log.i(TAG, "сторож тревог запущен")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Служба перезапускается системой, как «прилипшая» (START_STICKY).
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        idyot = false
        // Drops the pending krug so no further rounds are posted. A request thread that has
        // already started can still finish.
        handler.removeCallbacksAndMessages(null)
        Log.i(TAG, "сторож тревог остановлен")
        super.onDestroy()
    }

    // Каркас опроса: проверили — подождали — проверили снова.
    private val krug = object : Runnable {
        override fun run() {
            proverit()
            // The next round is scheduled right after the thread is started, not after it
            // finishes. The minute therefore counts from the start of each check.
            handler.postDelayed(this, PROMEZHUTOK)
        }
    }

    private fun znachokSluzhby(): Notification =
        NotificationCompat.Builder(this, "default")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(getString(R.string.storozh_rabotaet))
            .setContentText(getString(R.string.storozh_rabotaet_hint))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .build()

    private fun proverit() {
        Thread {
            var conn: HttpURLConnection? = null
            try {
                val baza = AdresKabineta.iz(MainFragment.adresPriema(this))
                    .trimEnd('/')
                // If the cabinet address is empty, the round does nothing, and the next round
                // tries again.
                if (baza.isEmpty()) return@Thread
                val url = URL("$baza/api/alerts")
                val kuki = CookieManager.getInstance().getCookie(baza)
                if (kuki.isNullOrBlank()) return@Thread // входа в кабинет ещё не было
                conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Cookie", kuki)
                }
                val kod = conn.responseCode
                // On a non-2xx response, nothing is parsed and the stored set of announced ids
                // stays unchanged.
                if (kod !in 200..299) return@Thread
                val telo = conn.inputStream.bufferedReader().use { it.readText() }
                razobrat(telo)
            } catch (e: Exception) {
                Log.d(TAG, "проверка тревог не удалась: ${e.message}")
            } finally {
                conn?.disconnect()
            }
        }.start()
    }

    /** Находит свежие тревожные кнопки и показывает их на экране. */
    private fun razobrat(telo: String) {
        val korenj = JSONObject(telo)
        val spisok = korenj.optJSONArray("alerts") ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The set returned by getStringSet must not be modified, so a mutable copy is edited and
        // then written back.
        val pokazannye = prefs.getStringSet(KLYUCH_SOOBSHCHENO, emptySet())!!.toMutableSet()
        var izmenilos = false
        for (i in 0 until spisok.length()) {
            val j = spisok.optJSONObject(i) ?: continue
            // Только нерешённые тревоги sos, о которых ещё не сообщали.
            if (j.optString("kind") != "sos") continue
            // isNull is true both when the key is missing and when it holds JSON null, so an alert
            // without that field counts as unresolved.
            if (!j.isNull("resolved_at")) continue
            val id = j.optLong("id").toString()
            if (id in pokazannye) continue
            // The id doubles as the notification number. The heading falls back from title to
            // ident, and then to the fixed word.
            pokazatTrevogu(id.toInt(), j.optString("title").ifEmpty { j.optString("ident") }
                .ifEmpty { "маяк" })
            pokazannye.add(id)
            izmenilos = true
        }
        // Оставляем в записи только тревоги, которые в кабинете ещё не решены.
        val zhivye = LinkedHashSet<String>()
        for (i in 0 until spisok.length()) {
            val j = spisok.optJSONObject(i) ?: continue
            if (j.isNull("resolved_at")) zhivye.add(j.optLong("id").toString())
        }
        // retainAll comes first in the condition so pruning always happens. For example, if the
        // set holds {3,5}, alert 3 is now resolved, 5 is still open and 8 is new, then 8 is shown
        // and {5,8} is saved.
        if (pokazannye.retainAll(zhivye) || izmenilos) {
            prefs.edit().putStringSet(KLYUCH_SOOBSHCHENO, pokazannye).apply()
        }
    }

    private fun pokazatTrevogu(nomer: Int, chey: String) {
        // Using the alert number as the request code gives each alert its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not merge them.
        val ochnut = PendingIntent.getActivity(
            this, nomer,
            Intent(this, CabinetActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        val znachok = NotificationCompat.Builder(this, KANAL_TREVOG)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(getString(R.string.trevoga_zagolovok, chey))
            .setContentText(getString(R.string.trevoga_tekst))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(ochnut)
            .build()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The offset keeps alert notifications clear of the service's id 7. For example, alert 42
        // is posted as notification 1042, and a repeat of the same number replaces it.
        nm.notify(ID_TREVOGI_OT + nomer, znachok)
    }

    companion object {
        private const val TAG = "StorozhTrevog"
        const val KANAL_TREVOG = "trevogi"
        private const val ID_SLUZHBY = 7
        private const val ID_TREVOGI_OT = 1000
        private const val PROMEZHUTOK = 60_000L
        private const val KLYUCH_SOOBSHCHENO = "trevogi_soobshcheno"

        fun sozdatKanaly(context: Context) {
            // Notification channels exist only from Android O. On older versions the builders'
            // channel ids are ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val kanal = NotificationChannel(
                KANAL_TREVOG,
                context.getString(R.string.kanal_trevog),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = context.getString(R.string.kanal_trevog_opisanie)
                enableVibration(true)
            }
            // "default" carries the service's own notification from startForeground.
            val sluzhba = NotificationChannel(
                "default",
                context.getString(R.string.kanal_sluzhby),
                NotificationManager.IMPORTANCE_MIN
            )
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannels(listOf(kanal, sluzhba))
        }

        /** Запустить/остановить сторож в зависимости от настройки. */
        fun soglasovat(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val nuzhen = prefs.getBoolean("storozh", false)
            val namerenie = Intent(context, StorozhTrevog::class.java)
            if (nuzhen) {
                // startForegroundService requires the service to call startForeground soon after
                // it starts, which onCreate does.
                ContextCompat.startForegroundService(context, namerenie)
            } else {
                // If the service is running, stopping it leads to onDestroy, which ends the
                // polling loop.
                context.stopService(namerenie)
            }
        }
    }
}

/*
 * Checks a remote JSON manifest for a newer build, downloads the APK through DownloadManager, and
 * hands it to the system installer only after its SHA-256 matches the manifest. proverit runs at
 * most once a day unless forced. It parses the manifest on the shared single-thread executor and
 * returns a Novaya or an error text on the main thread. skachat takes that Novaya and enqueues the
 * download. It registers a receiver that, on completion, hashes the file on the same executor and
 * then, back on the main thread, either opens the installer or deletes the file.
 */
package org.pelsavan.client

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Проверка обновлений. Сам не ставит — отдаёт Android-системе её родной
 * диалог установки. Файл проверяется по SHA-256 до установки — от подмены.
 */
object Obnovleniya {

    /**
     * Holds one manifest entry. otpechatok is lowercased hex, so it compares directly with the
     * output of otpechatokFayla. razmer is 0 when the manifest omits size.
     */
    data class Novaya(
        val kod: Int,
        val nazvanie: String,
        val adres: String,
        val otpechatok: String,
        val razmer: Long,
        val chtoNovogo: List<String>,
    )

    private const val ADRES = "https://updates.example/app/version.json"
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private const val SUTKI = 24L * 60 * 60 * 1000
    /**
     * Stores the time of the last check that finished without an exception.
     */
    private const val KEY_PROVERENO = "obnovlenie_proveryali"

    /**
     * One worker thread is shared by the manifest fetch and the file hashing, so these tasks run
     * one at a time in submission order.
     */
    private val potok = Executors.newSingleThreadExecutor()
    /**
     * Posts results back to the main thread, so callbacks may touch UI.
     */
    private val glavnyy = Handler(Looper.getMainLooper())

    /** Проверить в фоне (не чаще раза в сутки, если не nasilno). */
    fun proverit(
        context: Context,
        nasilno: Boolean = false,
        naOtvet: (Novaya?, String?) -> Unit,
    ) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The stored time defaults to 0, so the first call always checks. If the last check was 10
        // hours ago, 36,000,000 < 86,400,000, and the callback gets (null, null) at once on the
        // calling thread with no network access.
        if (!nasilno &&
            System.currentTimeMillis() - prefs.getLong(KEY_PROVERENO, 0) < SUTKI
        ) {
            naOtvet(null, null)
            return
        }
        potok.execute {
            var novaya: Novaya? = null
            var oshibka: String? = null
            var soedinenie: HttpURLConnection? = null
            try {
                val j = JSONObject(
                    (URL(System.getProperty("pelsavan.obnovleniya.adres", ADRES)).openConnection() as HttpURLConnection).run {
                        connectTimeout = 15000
                        readTimeout = 15000
                        // Kept outside run so that finally can disconnect even when reading the
                        // body throws.
                        soedinenie = this
                        inputStream.bufferedReader().use { it.readText() }
                    }
                )
                val kod = j.getInt("versionCode")
                // Only a versionCode above 8 produces a Novaya; otherwise novaya stays null, which
                // the callback receives as no update.
                if (kod > 8) {
                    val izm = mutableListOf<String>()
                    val arr = j.optJSONArray("changes")
                    if (arr != null) for (i in 0 until arr.length()) izm += arr.getString(i)
                    novaya = Novaya(
                        kod = kod,
                        nazvanie = j.optString("versionName", "?"),
                        adres = j.getString("url"),
                        otpechatok = j.getString("sha256").lowercase(),
                        razmer = j.optLong("size", 0),
                        chtoNovogo = izm,
                    )
                }
                // Written only when the fetch and parsing succeed, including when no newer version
                // exists, so a failed check is retried on the next call.
                prefs.edit().putLong(KEY_PROVERENO, System.currentTimeMillis()).apply()
            } catch (e: Exception) {
                // The message may be null, in which case the callback receives (null, null).
                oshibka = e.message
            } finally {
                soedinenie?.disconnect()
            }
            glavnyy.post { naOtvet(novaya, oshibka) }
        }
    }

    /**
     * Скачать версию и отдать установщику. Перед этим — сверка SHA-256:
     * совпал → системный диалог «Установить?». Не совпал → удалить, ругаться.
     */
    fun skachat(
        context: Context,
        novaya: Novaya,
        hod: (String) -> Unit,
        gotovo: (ok: Boolean, oshibka: String?) -> Unit,
    ) {
        // A leftover file from an earlier attempt with the same code is removed, so the completion
        // check sees only this download.
        val kuda = File(context.getExternalFilesDir(null), "svoy-mayak-${novaya.kod}.apk")
        if (kuda.exists()) kuda.delete()

        val mgr = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the download id that the receiver matches against.
        val nomer = mgr.enqueue(
            DownloadManager.Request(Uri.parse(novaya.adres))
                .setTitle("Свой Маяк")
                .setDescription("Обновление до версии ${novaya.nazvanie}")
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE
                )
                .setDestinationUri(Uri.fromFile(kuda))
        )
        hod("Скачиваю обновление…")

        val slushatel = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent?) {
                // Completion broadcasts for other downloads, or with no id (-1), are ignored.
                if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != nomer) return
                // Unregistered on the first matching broadcast, so verification runs once per
                // download.
                context.unregisterReceiver(this)
                potok.execute {
                    // при неудачной загрузке файла может не быть
                    val sha = if (kuda.exists()) otpechatokFayla(kuda) else null
                    glavnyy.post {
                        // Both sides are lowercase hex, so a missing file (sha null) or any
                        // differing byte takes the else branch.
                        if (kuda.exists() && sha == novaya.otpechatok) {
                            otkrytUstanovshchik(context, kuda)
                            gotovo(true, null)
                        } else {
                            kuda.delete()
                            gotovo(
                                false,
                                "Файл скачался повреждённым или подменён. " +
                                    "Установка отменена — так безопаснее."
                            )
                        }
                    }
                }
            }
        }
        val filtr = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // On TIRAMISU and later the export flag is passed explicitly; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(slushatel, filtr, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(slushatel, filtr)
        }
    }

    private fun otpechatokFayla(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { ist ->
            val bufer = ByteArray(65536)
            while (true) {
                val n = ist.read(bufer)
                // read returns -1 at the end of the stream, which ends the loop.
                if (n <= 0) break
                md.update(bufer, 0, n)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte digest.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    private fun otkrytUstanovshchik(context: Context, fayl: File) {
        // The authority is the package name plus ".files", which must match a FileProvider
        // declared for the app.
        val uri = FileProvider.getUriForFile(
            context, context.packageName + ".files", fayl
        )
        context.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Read permission lets the installer open the content URI. NEW_TASK is needed
                // because context may not be an Activity.
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                )
            }
        )
    }
}

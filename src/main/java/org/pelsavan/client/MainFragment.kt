/*
 * Ties the preferences from R.xml.preferences to their side effects: naIzmenenie gives each
 * watched key a change listener, and its Boolean result decides whether the preference framework
 * stores the new value. The kod, pauza and provodi handlers return false, so the chosen value
 * itself is never stored: kod writes id and url instead, pauza writes pauza_do, and provodi only
 * reports to the server. The Pauza and Provodi callbacks are posted through glavnyy before they
 * show toasts. The same handler refreshes the pause summary once a minute between onResume and
 * onPause.
 */
package org.pelsavan.client

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

/** Настройки маяка и всё, что из них запускается. */
class MainFragment : PreferenceFragmentCompat() {

    /**
     * Main-thread handler shared by the minute tick and by the Pauza and Provodi callbacks.
     */
    private val glavnyy = Handler(Looper.getMainLooper())
    /**
     * Set in onCreatePreferences; late callbacks can still use it after the fragment is detached,
     * when requireContext would throw.
     */
    private lateinit var prilozhenie: Context

    // Пока экран на виду, остаток паузы в подписи пересчитывается раз в минуту.
    private val otschet = object : Runnable {
        override fun run() {
            pokazatPauzu()
            // Reposts itself, and onPause removes it, so the chain runs only while the screen is
            // resumed.
            glavnyy.postDelayed(this, 60_000L)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        prilozhenie = requireContext().applicationContext
        val prefs = PreferenceManager.getDefaultSharedPreferences(prilozhenie)

        // Returning true lets the switch store status; setPackage limits the broadcast to this
        // app's own receivers.
        naIzmenenie("status") { vklyucheno ->
            val deystvie = if (vklyucheno as Boolean) "SERVICE_STARTED" else "SERVICE_STOPPED"
            prilozhenie.sendBroadcast(
                Intent("org.pelsavan.action.$deystvie").setPackage(prilozhenie.packageName)
            )
            true
        }

        // The typed code is never stored because the listener returns false; on success, setting
        // the text of the id and url preferences stores those values.
        naIzmenenie("kod") { kod ->
            PrivyazkaPoKodu.obmenyat(kod.toString().trim()) { uspeh, oshibka ->
                if (uspeh != null) {
                    findPreference<EditTextPreference>("id")?.text = uspeh.identifikator
                    findPreference<EditTextPreference>("url")?.text = uspeh.adresPriema
                    skazat("Маяк «${uspeh.nazvanie}» привязан")
                } else {
                    skazat(oshibka.orEmpty())
                }
            }
            false
        }

        naIzmenenie("pauza") { znachenie ->
            val minut = znachenie.toString().toInt()
            // 0 clears the pause by storing 0; otherwise the end moment is stored, for example now
            // + 1 800 000 ms for 30 minutes.
            val pauzaDo = if (minut == 0) 0L else System.currentTimeMillis() + minut * 60_000L
            // apply updates the in-memory preferences at once, so pokazatPauzu reads the new end
            // straight away.
            prefs.edit().putLong("pauza_do", pauzaDo).apply()
            pokazatPauzu()
            // The local pause holds whatever the server answers; the callback only chooses the
            // toast, checking failure before the minute count.
            Pauza.soobshchit(prilozhenie, minut) { ok ->
                glavnyy.post {
                    skazat(
                        when {
                            !ok -> "Не удалось сообщить кабинету о паузе"
                            minut == 0 -> "Пауза снята, кабинет знает"
                            else -> "Кабинет знает о паузе на $minut мин"
                        }
                    )
                }
            }
            // false leaves the list preference's stored value unchanged; only pauza_do carries the
            // state.
            false
        }

        // Both quiet-hour bounds share one check: text that Tishina.razobratVremya cannot parse,
        // such as 25:00, is refused and the earlier value stays.
        for (klyuch in listOf("tihie_ot", "tihie_do")) naIzmenenie(klyuch) { vremya ->
            val ok = Tishina.razobratVremya(vremya.toString()) != null
            if (!ok) skazat("Не понял время «$vremya». Пишите так: 22:00")
            ok
        }

        naIzmenenie("provodi") { znachenie ->
            val minut = znachenie.toString().toInt()
            // Read when the change happens and trimmed; a missing value becomes an empty string.
            val kuda = prefs.getString("provodi_kuda", null)?.trim().orEmpty()
            Provodi.soobshchit(prilozhenie, minut, kuda) { ok ->
                glavnyy.post {
                    skazat(if (ok) "Кабинет ждёт, что вы дойдёте за $minut мин" else "Не удалось сообщить кабинету")
                }
            }
            // As with pauza, nothing is stored; the minutes go only to Provodi.soobshchit.
            false
        }

        naIzmenenie("storozh") { vklyucheno ->
            // Сторож читает настройку сам, поэтому она записывается до него.
            prefs.edit().putBoolean("storozh", vklyucheno as Boolean).apply()
            StorozhTrevog.soglasovat(prilozhenie)
            // true then also lets the framework store the same value.
            true
        }

        // !! means the screen XML must declare this key, or creating the screen throws.
        findPreference<Preference>("obnovleniya")!!.setOnPreferenceClickListener {
            skazat("Проверяю обновления…")
            // nasilno = true checks even when the automatic daily check counts as done; a found
            // version is offered only when the host is MainActivity.
            Obnovleniya.proverit(prilozhenie, nasilno = true) { novaya, oshibka ->
                when {
                    novaya != null -> (activity as? MainActivity)?.predlozhit(novaya)
                    oshibka != null -> skazat("Не удалось проверить обновления: $oshibka")
                    else -> skazat("Новее версии нет")
                }
            }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the chain: the first refresh runs on the next main-loop turn and each later one
        // 60 s after the previous.
        glavnyy.post(otschet)
    }

    override fun onPause() {
        glavnyy.removeCallbacks(otschet)
        super.onPause()
    }

    private fun pokazatPauzu() {
        // Otschet.ostalos gives null when no pause is set or it has ended, which produces the
        // no-pause text; otherwise minutes are rounded up, so 61 s shows as 2 min.
        val pauzaDo = PreferenceManager.getDefaultSharedPreferences(prilozhenie).getLong("pauza_do", 0L)
        findPreference<Preference>("pauza")?.summary =
            Otschet.ostalos(pauzaDo, System.currentTimeMillis())?.let { "Пауза, осталось $it" } ?: "Паузы нет"
    }

    private fun naIzmenenie(klyuch: String, deystvie: (Any) -> Boolean) {
        // !! makes a key missing from the XML fail at creation; the handler's result becomes the
        // listener's answer.
        findPreference<Preference>(klyuch)!!.setOnPreferenceChangeListener { _, novoe -> deystvie(novoe) }
    }

    private fun skazat(tekst: String) = Toast.makeText(prilozhenie, tekst, Toast.LENGTH_LONG).show()

    companion object {
        /** Адрес приёма точек из настроек, без пробелов; "" — не задан. */
        fun adresPriema(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString("url", null)?.trim().orEmpty()

        /** Идентификатор маяка из настроек, без пробелов. */
        fun nomerMayaka(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString("id", null)?.trim().orEmpty()
    }
}

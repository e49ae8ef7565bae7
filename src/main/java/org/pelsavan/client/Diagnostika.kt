/*
 * Builds a read-only checklist of rows explaining whether location points can reach the server,
 * each row with a level and an optional action hint. otmetitUdachu and otmetitSboy store the
 * current time in default shared preferences under two keys, and proverit reads those same keys
 * for its final delivery row, so the sending code must call them for that row to mean anything.
 * proverit reads settings, permissions, the battery exemption and connectivity fresh on every call
 * and appends rows in a fixed order. Nothing is cached between calls.
 */
package org.pelsavan.client

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import java.util.Date

/**
 * Экран «Диагностика»: по пунктам показывает, почему точки могут не доходить
 * и что уже в порядке. Сама ничего не меняет — только читает.
 */
object Diagnostika {

    enum class Uroven { HOROSHO, VNIMANIE, PLOHO }

    /** Куда полезнее всего ткнуть, чтобы исправить пункт. */
    enum class Dejstvie { RAZRESHENIYA, ZARYAD, NASTROJKI }

    /**
     * One checklist row. For the server and identifier rows, poyasnenie holds the actual stored
     * value rather than explanatory text. dejstvie stays null on every HOROSHO row and on the
     * connectivity and delivery rows.
     */
    data class Punkt(
        val zagolovok: String,
        val poyasnenie: String,
        val uroven: Uroven,
        val dejstvie: Dejstvie? = null
    )

    /** Время последней удачной и последней неудачной отправки. */
    private const val KEY_UDACHA = "diag_posledny_uspeh"
    /**
     * Both keys hold epoch milliseconds. 0, the default when a key is unset, means the event never
     * happened, and proverit relies on that.
     */
    private const val KEY_SBOY   = "diag_posledny_sboy"

    /** Запоминает время удачной отправки. */
    fun otmetitUdachu(context: Context) {
        // Overwrites the previous value, so only the latest success is kept, with no count or
        // history.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(KEY_UDACHA, System.currentTimeMillis())
            .apply()
    }

    /** Запоминает время неудачной отправки. */
    fun otmetitSboy(context: Context) {
        // Stored separately from the success time, so a failure never erases the last recorded
        // success.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(KEY_SBOY, System.currentTimeMillis())
            .apply()
    }

    /**
     * Считаем пункты по факту: каждый опирается на то, что реально проверяется,
     * а не на надежду.
     *
     * [Punkt.dejstvie] — куда имеет смысл тыкнуть, чтобы исправить; у части
     * пунктов его нет.
     */
    fun proverit(context: Context): List<Punkt> {
        // Rows are appended in the order checked below, so the list always has seven entries, or
        // eight when a pause or quiet hours is active.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val spisok = mutableListOf<Punkt>()

        // 1. Сам главный переключатель. Без него трекер просто молчит.
        val vklucheno = prefs.getBoolean("status", false)
        // The main switch only adds a row. The later checks still run when it is off, so other
        // problems are reported too.
        spisok += if (vklucheno) {
            Punkt("Слежение включено", "Приложение работает и передаёт точки", Uroven.HOROSHO)
        } else {
            Punkt("Слежение выключено", "Главный переключатель в настройках выключен — точек не будет ни при каких других настройках", Uroven.PLOHO, Dejstvie.NASTROJKI)
        }

        // 2. Тишина. Пауза и тихие часы — не поломки, а поведение, которое
        //    человек сам задал. Причину считает Tishina.
        val teper = System.currentTimeMillis()
        // 0 is the default when no pause end is stored.
        val pauza = prefs.getLong("pauza_do", 0L)
        val tihie = prefs.getBoolean("tihie", false)
        // Minutes since local midnight, in the same unit as ot and konec. For example, 23:15 gives
        // 23*60+15 = 1395.
        val minutyTeper = java.util.Calendar.getInstance().let {
            it.get(java.util.Calendar.HOUR_OF_DAY) * 60 + it.get(java.util.Calendar.MINUTE)
        }
        // If razobratVremya returns null, the fallback equals the default string: 22:00 becomes
        // 1320 minutes here, and 07:00 becomes 420 for konec.
        val ot = Tishina.razobratVremya(prefs.getString("tihie_ot", "22:00")) ?: 22 * 60
        val konec = Tishina.razobratVremya(prefs.getString("tihie_do", "07:00")) ?: 7 * 60
        val prichina = Tishina.pochemuMolchit(teper, pauza, tihie, minutyTeper, ot, konec)

        when (prichina) {
            Tishina.Prichina.PAUZA -> {
                // Formats only the time of day, following the device's 12/24-hour setting, so a
                // pause that ends on a later day shows no date.
                val kogda = android.text.format.DateFormat.getTimeFormat(context).format(Date(pauza))
                spisok += Punkt(
                    "Стоит пауза до $kogda",
                    "Вы сами попросили тишины. Точки не отправляются и не копятся — за это время их не будет вовсе. Снять паузу можно в настройках",
                    Uroven.VNIMANIE,
                    Dejstvie.NASTROJKI
                )
            }
            Tishina.Prichina.TIHIE_CHASY -> {
                spisok += Punkt(
                    "Идут тихие часы",
                    "С ${prefs.getString("tihie_ot", "22:00")} " +
                        "до ${prefs.getString("tihie_do", "07:00")} " +
                        "маяк молчит по вашей настройке. Это не поломка",
                    Uroven.VNIMANIE,
                    Dejstvie.NASTROJKI
                )
            }
            else -> Unit
        }

        // 3. Геолокация — без неё точек вообще не бывает.
        val nado = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val sGpsFine = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Background location is a separate permission only from Android 10 (Q). Below that, nado
        // is false and this check passes automatically.
        val sGpsBg = !nado || ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // The fine permission is tested first, so when it is missing the background row is not
        // shown. Exactly one location row is added.
        spisok += when {
            !sGpsFine -> Punkt("Нет доступа к местоположению", "Без него приложение не знает, где находится телефон. Разрешите доступ к местоположению", Uroven.PLOHO, Dejstvie.RAZRESHENIYA)
            !sGpsBg   -> Punkt(
                "Доступ только при открытом приложении",
                "Нужно «Разрешать всегда». Сейчас телефон перестаёт определять место, как только вы свернёте приложение — а именно тогда точки и нужны",
                Uroven.PLOHO,
                Dejstvie.RAZRESHENIYA
            )
            else      -> Punkt("Доступ к местоположению есть", "Разрешено всегда — так и нужно", Uroven.HOROSHO)
        }

        // 4. Экономия заряда.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The battery optimisation exemption exists from Android 6 (M). On older versions the app
        // counts as unrestricted.
        val bezEkonomii = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            powerManager.isIgnoringBatteryOptimizations(context.packageName) else true
        spisok += if (bezEkonomii) {
            Punkt("Экономия заряда не мешает", "Телефон не усыпляет приложение", Uroven.HOROSHO)
        } else {
            Punkt(
                "Телефон экономит заряд на нас",
                "Из-за этого приложение засыпает через несколько часов, и точки пропадают именно ночью. Снимите ограничение — расход вырастет незначительно",
                Uroven.PLOHO,
                Dejstvie.ZARYAD
            )
        }

        // 5. Связь сейчас есть?
        spisok += if (estSvyaz(context)) {
            Punkt("Связь есть", "Точки уходят сразу", Uroven.HOROSHO)
        } else {
            Punkt("Нет связи", "Точки записываются и уйдут, когда связь появится. Пропуск в истории закроется сам", Uroven.VNIMANIE)
        }

        // 6. Задан ли адрес сервера вообще.
        val url = MainFragment.adresPriema(context)
        // An empty address yields a PLOHO row. Otherwise the address itself becomes the
        // explanation text.
        spisok += if (url.isEmpty()) {
            Punkt("Адрес сервера не задан", "Приложению некуда отправлять точки", Uroven.PLOHO, Dejstvie.NASTROJKI)
        } else {
            Punkt("Адрес сервера", url, Uroven.HOROSHO)
        }

        // 7. Задан ли идентификатор маяка.
        val id = MainFragment.nomerMayaka(context)
        // Same pattern as the address: an empty identifier is PLOHO, otherwise the identifier is
        // shown as the explanation.
        spisok += if (id.isEmpty()) {
            Punkt("Идентификатор не задан", "Сервер не поймёт, чей это маяк", Uroven.PLOHO, Dejstvie.NASTROJKI)
        } else {
            Punkt("Идентификатор маяка", id, Uroven.HOROSHO)
        }

        // 8. Главное: реально ли точки доходят до сервера.
        //    Смотрим не «настроено ли», а по факту.
        val uspeh = prefs.getLong(KEY_UDACHA, 0L)
        val sboy  = prefs.getLong(KEY_SBOY, 0L)
        // Branches are tried in order. sboy is only read when no success was ever recorded, so a
        // failure newer than the last success does not lower the level. For example, a success 3
        // hours old gives PLOHO, because 3 h exceeds 2 * 3600_000 ms = 2 h.
        spisok += when {
            uspeh == 0L && sboy == 0L -> Punkt(
                "Точек ещё не отправляли",
                "Приложение пока ни разу не выходило на связь с сервером",
                Uroven.VNIMANIE
            )
            uspeh == 0L -> Punkt(
                "Ни одна точка не дошла",
                "Последняя попытка: " + davno(sboy) + ". Проверьте адрес сервера и идентификатор",
                Uroven.PLOHO
            )
            System.currentTimeMillis() - uspeh > 2 * 3600_000L -> Punkt(
                "Точки давно не доходят",
                "Последняя удачная отправка: " + davno(uspeh),
                Uroven.PLOHO
            )
            else -> Punkt(
                "Точки доходят",
                "Последняя удачная отправка: " + davno(uspeh),
                Uroven.HOROSHO
            )
        }

        return spisok
    }

    /**
     * Reports only whether the active network claims internet capability, not whether the server
     * answers. A missing network or missing capabilities makes the comparison with true fail,
     * giving false.
     */
    private fun estSvyaz(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val naposledok = cm.getNetworkCapabilities(cm.activeNetwork)
            naposledok?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * Integer division truncates the result: 119 s gives "1 мин назад" and 7199 s gives "1 ч
     * назад". A timestamp in the future gives negative seconds and therefore "только что".
     */
    private fun davno(kogda: Long): String {
        val sek = (System.currentTimeMillis() - kogda) / 1000
        return when {
            sek < 60   -> "только что"
            sek < 3600 -> "${sek / 60} мин назад"
            sek < 86400 -> "${sek / 3600} ч назад"
            else       -> "${sek / 86400} дн назад"
        }
    }
}

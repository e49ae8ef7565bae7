/*
 * Drives MainFragment through Stend: otkryt builds MainActivity as the launcher does, vybrat feeds
 * a value to a preference's change listener, and dozhdatsya polls and idles the main looper until
 * work on other threads lands. Outcomes are checked in preferences, dialogs, toasts, started
 * activities and the requests the stub server recorded. Asynchronous jobs report only through
 * toasts, so most tests wait for an exact toast text.
 */
package org.pelsavan.client

import android.app.DownloadManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelsavan.client.Stend.app
import org.pelsavan.client.Stend.dozhdatsya
import org.pelsavan.client.Stend.otkryt
import org.pelsavan.client.Stend.prefs
import org.pelsavan.client.Stend.privyazat
import org.pelsavan.client.Stend.server
import org.pelsavan.client.Stend.vybrat
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The settings screen and the jobs that start from it. */
@RunWith(RobolectricTestRunner::class)
class NastrojkiTest {

    /**
     * Only the latest toast counts, and its text must match exactly.
     */
    private fun dozhdatsyaTosta(tekst: String) = dozhdatsya { ShadowToast.getTextOfLatestToast() == tekst }

    /**
     * With obnovleniya = true the daily check is not marked as done, so the launch itself shows
     * the update dialog.
     */
    @Test fun zapuskPokazyvaetNastrojkiIPredlagaetObnovlenie() {
        val ekran = otkryt(obnovleniya = true)
        assertEquals("Слежение", ekran.findPreference<Preference>("status")!!.title)
        assertTrue(ekran.listView.adapter!!.itemCount > 10)
        dozhdatsya { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The soobshchenie preference must open CabinetActivity with EXTRA_REPORT set.
        ekran.findPreference<Preference>("soobshchenie")!!.performClick()
        val kabinet = shadowOf(app).nextStartedActivity
        assertEquals(CabinetActivity::class.java.name, kabinet.component!!.className)
        assertTrue(kabinet.getBooleanExtra(CabinetActivity.EXTRA_REPORT, false))
    }

    /**
     * Turning status on must repaint an existing widget through the broadcast, and Diagnostika
     * then reports tracking as on.
     */
    @Test fun glavnyyPereklyuchatelPerekrashivaetVidzhetIDiagnostiku() {
        val vidzhet = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StatusWidget::class.java, R.layout.status_widget)
        val ekran = otkryt()
        ekran.vybrat("status", true)
        val znachok = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(vidzhet) as ImageView
        assertEquals(R.mipmap.ic_start, shadowOf(znachok.drawable).createdFromResId)
        assertEquals("Слежение включено", Diagnostika.proverit(app).first().zagolovok)
    }

    /**
     * The stub accepts a code once: the first use binds the beacon, and a second use gets the
     * server's refusal as the toast.
     */
    @Test fun privyazkaPoKodu() {
        server.dobavitMayak("m-kod", "Бабушка")
        server.vydatKod("123456", "m-kod")
        val ekran = otkryt()
        ekran.vybrat("kod", "123456")
        dozhdatsyaTosta("Маяк «Бабушка» привязан")
        // Success stores the beacon's id and the stub's own address as the receiving address.
        assertEquals("m-kod", MainFragment.nomerMayaka(app))
        assertEquals(server.adres, MainFragment.adresPriema(app))
        ekran.vybrat("kod", "123456")
        dozhdatsyaTosta("Код не найден или уже использован")
    }

    @Test fun pauzaIEyoOtschet() {
        privyazat("m-pauza")
        val ekran = otkryt()
        val pauza = ekran.findPreference<Preference>("pauza")!!
        ekran.vybrat("pauza", "30")
        // 30 minutes gives an end more than 29 × 60 000 ms ahead; the exact value depends on the
        // clock.
        assertTrue(prefs.getLong("pauza_do", 0) > System.currentTimeMillis() + 29 * 60_000)
        dozhdatsyaTosta("Кабинет знает о паузе на 30 мин")
        assertEquals(30, server.pauzy["m-pauza"]!!.getInt("minut"))
        // Set just now, so the rounded-up remainder is 30 min.
        assertEquals("Пауза, осталось 30 мин", pauza.summary)
        // The clock moves on: the next minute's tick shows what is left.
        prefs.edit().putLong("pauza_do", System.currentTimeMillis() + 61_000).apply()
        // With 61 s left, idling one minute runs the next tick, which shows 2 min because minutes
        // are rounded up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("Пауза, осталось 2 мин", pauza.summary)
        ekran.vybrat("pauza", "0")
        // The default of -1 shows that an explicit 0 was written, not a missing key.
        assertEquals(0L, prefs.getLong("pauza_do", -1))
        dozhdatsyaTosta("Пауза снята, кабинет знает")
        assertEquals(0, server.pauzy["m-pauza"]!!.getInt("minut"))
        assertEquals("Паузы нет", pauza.summary)
    }

    @Test fun tihieChasyOtvergayutKrivoeVremya() {
        val ekran = otkryt()
        // 25:00 is refused, so the earlier stored 22:00 stays and the toast repeats the bad text.
        ekran.vybrat("tihie_ot", "25:00")
        assertEquals("22:00", prefs.getString("tihie_ot", null))
        assertEquals("Не понял время «25:00». Пишите так: 22:00", ShadowToast.getTextOfLatestToast())
        ekran.vybrat("tihie_ot", "23:30")
        assertEquals("23:30", prefs.getString("tihie_ot", null))
    }

    @Test fun provodi() {
        privyazat("m-provodi")
        // The trailing space must be trimmed before the text reaches the server.
        prefs.edit().putString("provodi_kuda", "Домой ").apply()
        otkryt().vybrat("provodi", "60")
        dozhdatsyaTosta("Кабинет ждёт, что вы дойдёте за 60 мин")
        val obeshchanie = server.provody["m-provodi"]!!
        assertEquals(60, obeshchanie.getInt("minut"))
        assertEquals("Домой", obeshchanie.getString("kuda"))
    }

    @Test fun nerazobrannyMayakNeSoobshchaet() {
        // The stub does not know this id, so the report fails and the failure toast appears.
        prefs.edit().putString("id", "m-chuzhoy").putString("url", server.adres).apply()
        otkryt().vybrat("provodi", "15")
        dozhdatsyaTosta("Не удалось сообщить кабинету")
    }

    /**
     * Runs the download twice, once with the served bytes and once with one extra byte appended,
     * checking that the same dialog appears each time.
     */
    @Test fun obnovlenieSkachivaetsyaISveryaetsya() {
        val ekran = otkryt()
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val fayl = File(app.getExternalFilesDir(null), "svoy-mayak-9.apk")
        for (podmena in listOf(false, true)) {
            ekran.findPreference<Preference>("obnovleniya")!!.performClick()
            dozhdatsya { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Вышла версия 1.8", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until a download has been enqueued and the dialog has closed.
            dozhdatsya { dm.requestCount > 0 && !dialog.isShowing }
            // The download provider's part: the file, then the completion broadcast.
            val bajty = URL(server.adres + "/app/svoy-mayak.apk").readBytes()
            // Appending one byte changes the file, so the check must delete it and start no
            // installer.
            fayl.writeBytes(if (podmena) bajty + 1 else bajty)
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, dm.requestCount - 1L))
            if (podmena) {
                dozhdatsyaTosta("Файл скачался повреждённым или подменён. Установка отменена — так безопаснее.")
                assertFalse(fayl.exists())
                assertNull(shadowOf(app).nextStartedActivity)
            } else {
                dozhdatsyaTosta("Файл проверен, открываю установку")
                val ustanovka = shadowOf(app).nextStartedActivity
                // A verified file leads to an activity for the APK MIME type.
                assertEquals("application/vnd.android.package-archive", ustanovka.type)
            }
        }
    }
}

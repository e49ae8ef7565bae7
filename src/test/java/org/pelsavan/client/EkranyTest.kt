/*
 * Robolectric tests for the cabinet WebView, the diagnostics list, the status log and the home
 * widget. They share the application and its preferences through Stend. Each test sets preferences
 * first, then builds the activity or widget and drives it with clicks, broadcasts or lifecycle
 * steps. Results are read from Robolectric shadows: the last loaded URL, started activities,
 * requested permissions and widget views.
 */
package org.pelsavan.client

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelsavan.client.Stend.app
import org.pelsavan.client.Stend.prefs
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EkranyTest {

    @Test fun kabinetGruzitAdresIzAdresaPriema() {
        // The receiving address has surrounding spaces and the tracking host; the page is expected
        // on the cabinet host that AdresKabineta derives, with report=1 added because of
        // EXTRA_REPORT.
        prefs.edit().putString("url", " https://track.example.org ").apply()
        val ekran = Robolectric.buildActivity(
            CabinetActivity::class.java,
            Intent(app, CabinetActivity::class.java).putExtra(CabinetActivity.EXTRA_REPORT, true)
        ).setup().get()
        val web = ekran.findViewById<WebView>(R.id.web)
        assertEquals("https://lk.example.org/?report=1", shadowOf(web).lastLoadedUrl)

        // A main-frame GET with no URL and no headers, passed to onReceivedError together with a
        // null error.
        val zapros = object : WebResourceRequest {
            override fun getUrl() = null
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A main-frame load error must show the offline view, which names the cabinet root
        // address.
        shadowOf(web).webViewClient.onReceivedError(web, zapros, null)
        assertEquals(View.VISIBLE, ekran.findViewById<View>(R.id.offline).visibility)
        assertEquals("https://lk.example.org/", ekran.findViewById<TextView>(R.id.offline_address).text)

        // Back goes back inside the WebView while it has history and finishes the activity only
        // when there is none.
        shadowOf(web).setCanGoBack(true)
        ekran.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(ekran.isFinishing)
        shadowOf(web).setCanGoBack(false)
        ekran.onBackPressedDispatcher.onBackPressed()
        assertTrue(ekran.isFinishing)
    }

    /**
     * With empty preferences and no permissions, the list holds the failing entries, and the first
     * title is coloured with ploho.
     */
    @Test fun diagnostikaPokazyvaetNastrojkiIIspravlyaet() {
        val kontroller = Robolectric.buildActivity(DiagnostikaActivity::class.java).setup()
        val ekran = kontroller.get()
        val spisok = ekran.findViewById<ListView>(android.R.id.list)
        // Titles are read through getView, so the test sees the text the adapter sets rather than
        // Punkt.toString.
        fun zagolovki() = (0 until spisok.adapter.count).map {
            spisok.adapter.getView(it, null, spisok).findViewById<TextView>(android.R.id.text1).text.toString()
        }
        // Clicks the row with this title and returns the activity that was started, or null when
        // the entry has no action.
        fun tknut(zagolovok: String): Intent? {
            spisok.performItemClick(null, zagolovki().indexOf(zagolovok), 0)
            return shadowOf(ekran).nextStartedActivity
        }
        assertTrue(zagolovki().containsAll(listOf("Слежение выключено", "Адрес сервера не задан", "Идентификатор не задан", "Точек ещё не отправляли")))
        val pervy = spisok.adapter.getView(0, null, spisok).findViewById<TextView>(android.R.id.text1)
        assertEquals(app.getColor(R.color.ploho), pervy.currentTextColor)

        assertEquals(MainActivity::class.java.name, tknut("Слежение выключено")!!.component!!.className)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, tknut("Телефон экономит заряд на нас")!!.action)
        assertNull(tknut("Точек ещё не отправляли"))
        tknut("Нет доступа к местоположению")
        // Fine location is not yet granted, so the first request asks for fine location alone.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(ekran).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // Makes every check pass: tracking on, id and address set, a pause ending 600 000 ms (ten
        // minutes) from now, and one recorded successful send.
        prefs.edit().putBoolean("status", true).putString("id", "m1").putString("url", "http://track.example.org")
            .putLong("pauza_do", System.currentTimeMillis() + 600_000).apply()
        Diagnostika.otmetitUdachu(app)
        // Pause then resume makes onResume rebuild the list from the new state.
        kontroller.pause().resume()
        assertTrue(zagolovki().containsAll(listOf("Слежение включено", "Адрес сервера", "Идентификатор маяка", "Точки доходят", "Доступ только при открытом приложении")))
        assertTrue(zagolovki().any { it.startsWith("Стоит пауза до ") })
        tknut("Доступ только при открытом приложении")
        // Fine location is now granted, so the same entry asks for background location.
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(ekran).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test fun zhurnalHranitDvadcatPoslednihIOchishchaetsya() {
        StatusActivity.clearMessages()
        val ekran = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        val spisok = ekran.findViewById<ListView>(android.R.id.list)
        // 21 messages keep only the newest 20, so the oldest one left is message 2, shown after a
        // prefix ending in " - ".
        for (i in 1..21) StatusActivity.addMessage("soobshchenie $i")
        assertEquals(20, spisok.adapter.count)
        assertTrue((spisok.adapter.getItem(0) as String).endsWith(" - soobshchenie 2"))
        // The clear menu item must be handled, and it must empty the adapter.
        assertTrue(shadowOf(ekran).clickMenuItem(R.id.clear))
        assertEquals(0, spisok.adapter.count)
    }

    /**
     * The widget icon follows status when the widget is created and after each SERVICE_STOPPED or
     * SERVICE_STARTED broadcast; idling the main looper delivers the broadcast before the icon is
     * read.
     */
    @Test fun vidzhetSleditZaSostoyaniemISluzhboy() {
        val menedzher = shadowOf(AppWidgetManager.getInstance(app))
        prefs.edit().putBoolean("status", true).apply()
        val vidzhet = menedzher.createWidget(StatusWidget::class.java, R.layout.status_widget)
        fun znachok() = shadowOf((menedzher.getViewFor(vidzhet) as ImageView).drawable).createdFromResId
        assertEquals(R.mipmap.ic_start, znachok())
        for ((deystvie, ozhidaem) in listOf("SERVICE_STOPPED" to R.mipmap.ic_stop, "SERVICE_STARTED" to R.mipmap.ic_start)) {
            app.sendBroadcast(Intent("org.pelsavan.action.$deystvie").setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(ozhidaem, znachok())
        }
    }
}

/*
 * One Robolectric scenario for StorozhTrevog against the stub server. Turning storozh on starts
 * the service. Each polling round notifies once per new sos alert and records notified ids in
 * trevogi_soobshcheno, and an id leaves that set once its alert is resolved. Turning storozh off
 * stops the service. The session cookie is fetched from the stub's page and put into CookieManager
 * before the service is created.
 */
package org.pelsavan.client

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.pelsavan.client.Stend.app
import org.pelsavan.client.Stend.dozhdatsya
import org.pelsavan.client.Stend.otkryt
import org.pelsavan.client.Stend.prefs
import org.pelsavan.client.Stend.privyazat
import org.pelsavan.client.Stend.server
import org.pelsavan.client.Stend.vybrat
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorozhTrevogTest {

    /**
     * An unresolved alert in the stub's list format; title and ident follow the id.
     */
    private fun trevoga(id: Long, kind: String = "sos") =
        JSONObject().put("id", id).put("kind", kind).put("title", "Маяк $id").put("ident", "m$id")
            .put("resolved_at", JSONObject.NULL)

    /**
     * The ids the service has already notified, as it stores them.
     */
    private fun soobshcheno() = prefs.getStringSet("trevogi_soobshcheno", emptySet())!!

    @Test fun storozhUvedomlyaetONovyhTrevogahOdinRaz() {
        privyazat("m-storozh")
        val ekran = otkryt()
        ekran.vybrat("storozh", true)
        val sluzhba = ComponentName(app, StorozhTrevog::class.java)
        assertEquals(sluzhba, shadowOf(app).nextStartedService.component)

        // The cabinet page starts the session whose cookie the watcher sends, as the WebView would keep it.
        val stranica = URL(server.adres + "/").openConnection() as HttpURLConnection
        CookieManager.getInstance().setCookie(server.adres, stranica.getHeaderField("Set-Cookie"))
        server.trevogi[101] = trevoga(101)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val kontroller = Robolectric.buildService(StorozhTrevog::class.java).create()
        dozhdatsya { soobshcheno() == setOf("101") }
        // In these cases the notification id is 1000 plus the alert id, here 1101.
        assertEquals("Тревога: Маяк 101", shadowOf(nm).getNotification(1101).extras.getString("android.title"))
        // Cleared so that the next check sees only the next round's notifications.
        nm.cancelAll()

        // The next round: 101 is not told again, nor is an alert of another kind.
        server.trevogi[102] = trevoga(102)
        server.trevogi[103] = trevoga(103, kind = "battery")
        // One minute of main-looper time brings the next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        dozhdatsya { "102" in soobshcheno() }
        // Only 102 is notified: 101 was already told, and battery alerts are not notified.
        assertEquals(listOf(1102), nm.activeNotifications.map { it.id })

        // A resolved alert leaves the stored set.
        server.trevogi[101]!!.put("resolved_at", "2026-12-18T10:00:00Z")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        dozhdatsya { soobshcheno() == setOf("102") }

        ekran.vybrat("storozh", false)
        assertEquals(sluzhba, shadowOf(app).nextStoppedService.component)
        // Destroying the controller ends the service's polling.
        kontroller.destroy()
    }
}

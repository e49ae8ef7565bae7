/*
 * Checks RequestManager against the stub server, and the last entry of Diagnostika. sendRequest is
 * true for a reachable page and false for a path the stub refuses or for text that is not a URL.
 * sendRequestAsync reports on the main looper. The last diagnostics entry moves from never sent,
 * through failed and stale, to working as the stored moments change.
 */
package org.pelsavan.client

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelsavan.client.Stend.app
import org.pelsavan.client.Stend.dozhdatsya
import org.pelsavan.client.Stend.prefs
import org.pelsavan.client.Stend.server
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SvyazTest {

    @Test fun requestManager() {
        assertTrue(RequestManager.sendRequest(server.adres + "/"))
        assertFalse(RequestManager.sendRequest(server.adres + "/api/alerts"))
        assertFalse(RequestManager.sendRequest("ne adres"))
        var otvet: Boolean? = null
        RequestManager.sendRequestAsync(server.adres + "/", object : RequestManager.RequestHandler {
            override fun onComplete(success: Boolean) {
                // The handler runs on the main looper, so callers may touch views in it.
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                otvet = success
            }
        })
        dozhdatsya { otvet != null }
        assertTrue(otvet!!)
    }

    @Test fun diagnostikaPoslednejOtpravki() {
        fun posledny() = Diagnostika.proverit(app).last().zagolovok
        assertEquals("Точек ещё не отправляли", posledny())
        Diagnostika.otmetitSboy(app)
        assertEquals("Ни одна точка не дошла", posledny())
        // A last success three hours ago (3 × 3 600 000 ms) already counts as stale.
        prefs.edit().putLong("diag_posledny_uspeh", System.currentTimeMillis() - 3 * 3600_000L).apply()
        assertEquals("Точки давно не доходят", posledny())
        Diagnostika.otmetitUdachu(app)
        assertEquals("Точки доходят", posledny())
    }
}

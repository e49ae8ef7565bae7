package org.pelsavan.client

import android.app.Application
import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import org.robolectric.RuntimeEnvironment
import org.pelsavan.stubs.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the tests share: one stub server for the JVM, and the app as it starts. */
object Stend {
    val server: StubServer by lazy {
        StubServer().start().also {
            System.setProperty("pelsavan.privyazka.adres", it.adres + "/api/link/redeem")
            System.setProperty("pelsavan.obnovleniya.adres", it.adres + "/app/version.json")
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** A beacon that the stub knows, set as this phone's id and receiving address. */
    fun privyazat(ident: String) {
        server.dobavitMayak(ident, "Маяк $ident")
        prefs.edit().putString("id", ident).putString("url", server.adres).apply()
    }

    /** MainActivity as the launcher starts it; without obnovleniya the daily check counts as done. */
    fun otkryt(obnovleniya: Boolean = false): MainFragment {
        server
        if (!obnovleniya) prefs.edit().putLong("obnovlenie_proveryali", System.currentTimeMillis()).apply()
        val ekran = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return ekran.supportFragmentManager.fragments.single() as MainFragment
    }

    /** Does what the preference's own UI does with a chosen value. */
    fun MainFragment.vybrat(klyuch: String, znachenie: Any) {
        val p = findPreference<Preference>(klyuch)!!
        if (p.callChangeListener(znachenie)) when (p) {
            is TwoStatePreference -> p.isChecked = znachenie as Boolean
            is ListPreference -> p.value = znachenie as String
            is EditTextPreference -> p.text = znachenie as String
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dozhdatsya(uslovie: () -> Boolean) {
        val konec = System.currentTimeMillis() + 10_000
        while (!uslovie()) {
            check(System.currentTimeMillis() < konec) { "не дождались: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

package org.pelsavan.client

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.pelsavan.client.Stend.dozhdatsya
import org.pelsavan.client.Stend.otkryt
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: MainActivity as the launcher starts it, with the stub server running,
 * and what its screen shows printed. Not one of the tests (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner::class)
class Zapusk {
    @Test fun pokazat() {
        val ekran = otkryt(obnovleniya = true)
        fun vyvesti(gruppa: PreferenceGroup, otstup: String) {
            for (i in 0 until gruppa.preferenceCount) {
                val p: Preference = gruppa.getPreference(i)
                println(otstup + p.title + (p.summary?.let { " — $it" } ?: ""))
                if (p is PreferenceGroup) vyvesti(p, "$otstup    ")
            }
        }
        println("== ${ekran.activity!!.title}")
        vyvesti(ekran.preferenceScreen, "")
        dozhdatsya { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("== Окно: " + dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        println(dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
    }
}

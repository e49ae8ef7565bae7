/*
 * Shows the entries returned by Diagnostika.proverit as a two-line list and turns a tap on an
 * entry into the action that entry carries. onResume rebuilds punkty and a new adapter over it,
 * and the click listener set once in onCreate reads punkty at tap time, so a tap indexes the list
 * that is currently shown. ispravit maps each Dejstvie to a location permission request, the
 * battery optimization dialog or MainActivity, and does nothing for an entry without one. CVETA
 * gives each title a colour by its Uroven.
 */
package org.pelsavan.client

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Экран «Диагностика»: пункты Diagnostika.proverit, по тапу — исправление. */
class DiagnostikaActivity : AppCompatActivity() {

    /**
     * Replaced on every onResume; the adapter's getView and the click listener both index into it
     * by position.
     */
    private var punkty: List<Diagnostika.Punkt> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list)
        // The listener is attached once but reads punkty at tap time, so it follows every list
        // rebuilt in onResume.
        findViewById<ListView>(android.R.id.list).setOnItemClickListener { _, _, nomer, _ ->
            ispravit(punkty[nomer].dejstvie)
        }
    }

    override fun onResume() {
        super.onResume()
        // Каждый раз заново: человек мог вернуться из настроек или системного окна.
        punkty = Diagnostika.proverit(this)
        // A new adapter is needed each time: ArrayAdapter keeps the list object it was built with,
        // and punkty now refers to a new list.
        findViewById<ListView>(android.R.id.list).adapter =
            object : ArrayAdapter<Diagnostika.Punkt>(this, android.R.layout.simple_list_item_2, android.R.id.text1, punkty) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // super.getView inflates or reuses simple_list_item_2 and fills text1 from
                    // Punkt.toString; both text fields are then overwritten from the Punkt.
                    val v = super.getView(position, convertView, parent)
                    val p = punkty[position]
                    v.findViewById<TextView>(android.R.id.text1).apply {
                        text = p.zagolovok
                        // getValue throws for a Uroven that has no entry in CVETA, so each new
                        // level needs a colour there.
                        setTextColor(ContextCompat.getColor(context, CVETA.getValue(p.uroven)))
                    }
                    v.findViewById<TextView>(android.R.id.text2).text = p.poyasnenie
                    return v
                }
            }
    }

    private fun ispravit(dejstvie: Diagnostika.Dejstvie?) {
        when (dejstvie) {
            Diagnostika.Dejstvie.RAZRESHENIYA -> {
                // Фоновый доступ Android даёт только после обычного.
                val tochnoe = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                // Fine location is requested before Android Q or while it is not yet granted;
                // background location is requested only on Q and later, once fine location is
                // granted.
                val nuzhno = if (!tochnoe || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Manifest.permission.ACCESS_FINE_LOCATION
                else Manifest.permission.ACCESS_BACKGROUND_LOCATION
                // The outcome shows up on the next onResume, which runs every check again.
                ActivityCompat.requestPermissions(this, arrayOf(nuzhno), 1)
            }
            // The package: URI names this app in the system request to exempt it from battery
            // optimizations.
            Diagnostika.Dejstvie.ZARYAD -> startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))
            )
            Diagnostika.Dejstvie.NASTROJKI -> startActivity(Intent(this, MainActivity::class.java))
            null -> Unit
        }
    }

    companion object {
        private val CVETA = mapOf(
            Diagnostika.Uroven.HOROSHO to R.color.horosho,
            Diagnostika.Uroven.VNIMANIE to R.color.vnimanie,
            Diagnostika.Uroven.PLOHO to R.color.ploho,
        )
    }
}

/*
 * Hosts MainFragment as the whole content and, on each creation, asks Obnovleniya.proverit for a
 * newer version, offering it through predlozhit. MainFragment's manual check also calls
 * predlozhit; the dialog's Download button hands the version to Obnovleniya.skachat, and every
 * result is shown as a long toast.
 */
package org.pelsavan.client

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** Главный экран: настройки. При запуске раз в сутки проверяет обновления. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MainFragment())
                .commit()
        }
        // The error argument is ignored, so a failed automatic check shows nothing.
        Obnovleniya.proverit(this) { novaya, _ -> if (novaya != null) predlozhit(novaya) }
    }

    /** Предлагает новую версию: название и что нового; по согласию — скачать. */
    fun predlozhit(novaya: Obnovleniya.Novaya) {
        // The check's callback can arrive while the activity is closing, when a dialog has no
        // window to attach to.
        if (isFinishing) return
        // The download and its toasts use the application context, so they can outlive this
        // activity and its dialog.
        val prilozhenie = applicationContext
        val skazat = { tekst: String -> Toast.makeText(prilozhenie, tekst, Toast.LENGTH_LONG).show() }
        // An empty chtoNovogo joins to an empty string, which ifEmpty replaces with a plain
        // question; otherwise each item becomes its own bulleted line.
        AlertDialog.Builder(this)
            .setTitle("Вышла версия ${novaya.nazvanie}")
            .setMessage(novaya.chtoNovogo.joinToString("\n") { "• $it" }.ifEmpty { "Обновить приложение?" })
            .setPositiveButton("Скачать") { _, _ ->
                Obnovleniya.skachat(prilozhenie, novaya, skazat) { ok, oshibka ->
                    skazat(if (ok) "Файл проверен, открываю установку" else oshibka.orEmpty())
                }
            }
            .setNegativeButton("Позже", null)
            .show()
    }
}

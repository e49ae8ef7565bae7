/*
 * Drives a home-screen widget whose image switches between a start icon and a stop icon, and which
 * opens MainActivity when tapped. Two custom broadcast actions set the state directly. The
 * system's regular update instead reads the state from the "status" preference. Both paths end in
 * update, which rebuilds the views for every widget id.
 */
package org.pelsavan.client

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.preference.PreferenceManager

class StatusWidget : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only the two custom actions skip super. Every other action, including the system's
        // widget update, goes to AppWidgetProvider, which dispatches it to onUpdate.
        when (intent.action) {
            "org.pelsavan.action.SERVICE_STARTED" -> updateWidgets(context, true)
            "org.pelsavan.action.SERVICE_STOPPED" -> updateWidgets(context, false)
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // If the preference was never written, it defaults to false, so the widget shows the stop
        // icon.
        val enabled = prefs.getBoolean("status", false)
        update(context, appWidgetManager, appWidgetIds, enabled)
    }

    fun updateWidgets(context: Context, enabled: Boolean) {
        val manager = AppWidgetManager.getInstance(context)
        // Looks up every placed instance of this provider, so a broadcast refreshes all of them at
        // once.
        val ids = manager.getAppWidgetIds(ComponentName(context, StatusWidget::class.java.name))
        update(context, manager, ids, enabled)
    }

    private fun update(context: Context, manager: AppWidgetManager, ids: IntArray, enabled: Boolean) {
        for (id in ids) {
            val widget = RemoteViews(context.packageName, R.layout.status_widget)
            widget.setImageViewResource(R.id.image_enabled, if (enabled) R.mipmap.ic_start else R.mipmap.ic_stop)
            val intent = Intent(context, MainActivity::class.java)
            // Request code 0 and the same intent are used for every widget, so all instances share
            // one PendingIntent. FLAG_UPDATE_CURRENT refreshes that shared PendingIntent in place.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            widget.setOnClickPendingIntent(R.id.image_enabled, pendingIntent)
            manager.updateAppWidget(id, widget)
        }
    }

}

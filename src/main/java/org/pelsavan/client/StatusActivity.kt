/*
 * Shows a shared, capped log of timestamped status messages. The message list and the set of live
 * adapters are static, so addMessage and clearMessages work even when no screen is open. Each
 * activity instance binds its list view to that same list and registers its adapter from onCreate
 * until onDestroy, so every change reaches all open screens.
 */
package org.pelsavan.client

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.text.DateFormat
import java.util.Date
import java.util.HashSet
import java.util.LinkedList

class StatusActivity : AppCompatActivity() {

    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list)

        // The adapter wraps the shared list itself, so it shows new entries once
        // notifyDataSetChanged is called.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, messages)
        val list = findViewById<ListView>(android.R.id.list)
        list.adapter = adapter
        adapters.add(adapter!!)
    }

    override fun onDestroy() {
        adapters.remove(adapter)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.status, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.clear -> {
            clearMessages()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object {
        private const val LIMIT = 20
        private val messages = LinkedList<String>()
        private val adapters = HashSet<ArrayAdapter<String>>()

        private fun notifyAdapters() {
            for (adapter in adapters) {
                adapter.notifyDataSetChanged()
            }
        }

        fun addMessage(originalMessage: String) {
            // The prefix is the current time in the locale's medium time style.
            val format = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            val time = format.format(Date())
            val message = "$time - $originalMessage"

            messages.add(message)
            // Keeps only the newest 20 entries by dropping from the front; for example, adding a
            // 21st message removes the oldest one.
            while (messages.size > LIMIT) {
                messages.removeFirst()
            }
            notifyAdapters()
        }

        fun clearMessages() {
            messages.clear()
            notifyAdapters()
        }
    }
}

/*
 * Sends a POST with no body to a full URL and reports whether the response could be read to the
 * end. sendRequest does the blocking work. sendRequestAsync wraps it in an AsyncTask, so the
 * result reaches a RequestHandler on the main thread.
 */
package org.pelsavan.client

import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object RequestManager {

    private const val TIMEOUT = 15000

    fun sendRequest(request: String?): Boolean {
        var inputStream: java.io.InputStream? = null

        try {
            val connection = (URL(request).openConnection() as HttpURLConnection).apply {
                readTimeout = TIMEOUT
                connectTimeout = TIMEOUT
                requestMethod = "POST"
                connect()
            }

            // HttpURLConnection throws an IOException here for error statuses, so only successful
            // replies reach return true.
            inputStream = connection.inputStream
            var data = 0
            // The body is read byte by byte and thrown away.
            while (data != -1) {
                data = inputStream.read()
            }

            return true

        } catch (error: IOException) {
            // Also covers a null or malformed URL, because MalformedURLException is an
            // IOException.
            return false
        } finally {
            try {
                inputStream?.close()
            } catch (error: IOException) {
                Log.w("RequestManager", error)
            }
        }
    }

    interface RequestHandler {
        fun onComplete(success: Boolean)
    }
    fun sendRequestAsync(request: String, handler: RequestHandler) {
        RequestAsyncTask(handler).execute(request)
    }
    private class RequestAsyncTask(private val handler: RequestHandler) :
        AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg request: String): Boolean {
            return sendRequest(request[0])
        }

        override fun onPostExecute(result: Boolean) {
            handler.onComplete(result)
        }
    }
}

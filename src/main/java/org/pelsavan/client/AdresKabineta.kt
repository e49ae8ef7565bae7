package org.pelsavan.client

import java.net.URI

/**
 * Determines the cabinet address from the tracker (receiving) address.
 */
object AdresKabineta {
    private const val PORT_TRACKER = 5055
    private const val PORT_CABINET = 8092
    private const val POD_TRACKER = "track"
    private const val POD_CABINET = "lk"

    // without a port: track.host -> scheme://lk.host/; with port 5055: scheme://host:8092/
    fun iz(adresPriema: String): String {
        val s = adresPriema.trim()
        if (s.isEmpty()) return ""
        return try {
            val u = URI(s)
            // Strings without a parseable host, such as one with no scheme, are returned
            // unchanged.
            val host = u.host ?: return s
            val port = u.port
            // URI.port is -1 when the address names no port.
            if (port == -1) {
                // no port -> just switch the subdomain
                val h = if (host.startsWith("$POD_TRACKER.")) {
                    "$POD_CABINET." + host.removePrefix("$POD_TRACKER.")
                } else host
                "${u.scheme}://$h/"
            } else {
                // Only 5055 becomes 8092; any other explicit port is kept. Path and query are
                // dropped, so the result always ends in "/".
                val p = if (port == PORT_TRACKER) PORT_CABINET else port
                "${u.scheme}://$host:$p/"
            }
        } catch (e: Exception) {
            // Unparseable input is returned trimmed but otherwise unchanged.
            s
        }
    }
}

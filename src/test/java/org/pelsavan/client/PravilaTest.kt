/*
 * Plain JUnit checks, with no Android runtime, of three pure helpers: Tishina for pause and quiet
 * hours, Otschet for the remaining-time text and AdresKabineta for the cabinet address. Times of
 * day are minutes since midnight, written as hours × 60 + minutes.
 */
package org.pelsavan.client

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules that the jobs rest on. */
class PravilaTest {

    @Test fun tishina() {
        val t = 1_000_000L
        // A pause beats quiet hours, and ends at its own moment.
        assertEquals(Tishina.Prichina.PAUZA, Tishina.pochemuMolchit(t, t + 1, true, 23 * 60, 22 * 60, 7 * 60))
        // A pause end equal to now no longer counts, so at 23:00 the quiet hours from 22:00 to
        // 07:00 apply.
        assertEquals(Tishina.Prichina.TIHIE_CHASY, Tishina.pochemuMolchit(t, t, true, 23 * 60, 22 * 60, 7 * 60))
        // With pause end 0 and the flag false, no reason is returned.
        assertNull(Tishina.pochemuMolchit(t, 0, false, 23 * 60, 22 * 60, 7 * 60))
        // The end is excluded, through midnight too; equal bounds are no quiet at all.
        assertTrue(Tishina.tihieChasy(16 * 60 + 59, 9 * 60, 17 * 60))
        assertFalse(Tishina.tihieChasy(17 * 60, 9 * 60, 17 * 60))
        assertTrue(Tishina.tihieChasy(6 * 60 + 59, 23 * 60, 7 * 60))
        assertFalse(Tishina.tihieChasy(7 * 60, 23 * 60, 7 * 60))
        assertFalse(Tishina.tihieChasy(12 * 60, 8 * 60, 8 * 60))
        // A dot is accepted as separator and spaces are trimmed: 7 × 60 + 5 = 425.
        assertEquals(425, Tishina.razobratVremya(" 7.05 "))
        // The hour 24, minute 60 and empty text are all refused.
        assertEquals(listOf(null, null, null), listOf("24:00", "7:60", "").map(Tishina::razobratVremya))
    }

    @Test fun otschet() {
        // Minutes round up: 61 000 ms gives 2 min; 8 100 000 ms is 135 min, shown as 2 h 15 min;
        // minutes are padded to two digits.
        assertEquals("2 мин", Otschet.ostalos(61_000, 0))
        assertEquals("2 ч 15 мин", Otschet.ostalos(8_100_000, 0))
        assertEquals("1 ч 00 мин", Otschet.ostalos(3_600_000, 0))
        // No time left gives null, and idyot is false.
        assertNull(Otschet.ostalos(5, 5))
        assertFalse(Otschet.idyot(5, 5))
    }

    @Test fun adresKabineta() {
        // A known tracking host maps to the cabinet host and one known port maps to another; other
        // ports keep their host and port and lose path and query; text without a scheme is only
        // trimmed; blank text gives an empty string.
        assertEquals("https://lk.example.org/", AdresKabineta.iz("https://track.example.org/api"))
        assertEquals("http://example.org:8092/", AdresKabineta.iz("http://example.org:5055"))
        assertEquals("http://example.org:9000/", AdresKabineta.iz("http://example.org:9000/x?y=1"))
        assertEquals("example.org:5055", AdresKabineta.iz(" example.org:5055 "))
        assertEquals("", AdresKabineta.iz("  "))
    }
}

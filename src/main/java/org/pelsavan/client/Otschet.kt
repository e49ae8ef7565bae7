package org.pelsavan.client

/** Обратный отсчёт до момента doKogda. */
object Otschet {

    /**
     * «23 мин» / «2 ч 15 мин». null — если время уже вышло.
     */
    fun ostalos(doKogda: Long, seychas: Long): String? {
        val millisekund = doKogda - seychas
        if (millisekund <= 0) return null

        // Rounds up to whole minutes: 61 000 ms gives 2, and 8 100 000 ms gives 135, shown as "2 ч
        // 15 мин".
        val minut = ((millisekund + 59_999) / 60_000).toInt()
        return if (minut < 60) "$minut мин"
        else "${minut / 60} ч ${(minut % 60).toString().padStart(2, '0')} мин"
    }

    fun idyot(doKogda: Long, seychas: Long) = doKogda > seychas

}

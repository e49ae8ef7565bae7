package org.pelsavan.client

/**
 * Правила «когда наблюдатель молчит». Чистые функции: ни логов, ни времени —
 * снаружи принимают и сами возвращают.
 */
object Tishina {

    enum class Prichina { PAUZA, TIHIE_CHASY }

    /**
     * Причина НЕ отправлять точку. null — молчать не причина, шли как обычно.
     *
     * Ручная пауза важнее тихих часов.
     */
    fun pochemuMolchit(
        teper: Long,
        pauzaDo: Long,
        tihieVklyucheny: Boolean,
        minutaSutok: Int,
        ot: Int,
        konec: Int
    ): Prichina? = when {
        // The pause holds strictly before pauzaDo, so at teper == pauzaDo the point is sent.
        pauzaDo > teper -> Prichina.PAUZA
        tihieVklyucheny && tihieChasy(minutaSutok, ot, konec) -> Prichina.TIHIE_CHASY
        else -> null
    }

    /**
     * «07:30» → 450. Пустое или кривое значение — null.
     */
    fun razobratVremya(stroka: String?): Int? {
        // The hour may have one or two digits, with ':' or '.' as separator and spaces around it,
        // so "7.05" gives 425.
        val m = Regex("""^\s*(\d{1,2})[:.](\d{2})\s*$""").find(stroka ?: return null)
            ?: return null
        val chas = m.groupValues[1].toInt()
        val minuta = m.groupValues[2].toInt()
        if (chas > 23 || minuta > 59) return null
        return chas * 60 + minuta
    }

    /** 450 → «07:30» (для отображения). */
    fun vremyaVStroku(minut: Int): String =
        "%02d:%02d".format((minut / 60) % 24, minut % 60)

    /**
     * Попадает ли минута суток в интервал [ot, konec).
     *
     * Равные границы — интервал нулевой ДЛИНЫ, а не «целые сутки».
     *
     * ot > konec означает «через полночь»: с 23:00 до 07:00.
     */
    fun tihieChasy(minutaSutok: Int, ot: Int, konec: Int): Boolean = when {
        ot == konec -> false
        // The end is excluded: with 09:00–17:00, 16:59 is quiet and 17:00 is not. With
        // 23:00–07:00, 23:30 (1410) and 06:59 (419) are quiet, and 07:00 (420) is not.
        ot < konec -> minutaSutok in ot until konec
        else -> minutaSutok >= ot || minutaSutok < konec
    }
}

/*
 * Builds Russian date labels and ISO date strings from the current date in the system time zone.
 * Each helper reads the clock on its own, so results can shift across midnight. The word lists are
 * indexed by month number or ISO weekday minus one. Parsing helpers catch errors and return a
 * fallback value.
 */
package ru.norbetia.shared

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import kotlinx.datetime.toLocalDateTime

/** Календарные помощники без платформенных зависимостей (kotlinx-datetime, системная зона). */
object Dates {

    /**
     * Monday comes first so ISO day numbers 1..7 map directly to indexes 0..6.
     */
    private val weekdaysShort = listOf("пн", "вт", "ср", "чт", "пт", "сб", "вс")
    private val monthsGen = listOf(
        "января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря",
    )
    val monthsNom = listOf(
        "январь", "февраль", "март", "апрель", "май", "июнь",
        "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь",
    )

    fun today(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())
    /**
     * Sunday has ISO number 7, so it reads index 6, "вс".
     */
    fun weekdayShort(d: LocalDate) = weekdaysShort[d.dayOfWeek.isoDayNumber - 1]

    /** «пн, 21 июля». */
    fun todayStr(): String {
        val d = today(); return "${weekdayShort(d)}, ${d.dayOfMonth} ${monthsGen[d.monthNumber - 1]}"
    }

    /** ISO yyyy-MM-dd → «пн, 21 июля». */
    fun dayStrIso(iso: String): String = runCatching {
        // If parsing fails, the input string is returned unchanged.
        val d = LocalDate.parse(iso)
        "${weekdayShort(d)}, ${d.dayOfMonth} ${monthsGen[d.monthNumber - 1]}"
    }.getOrDefault(iso)

    /**
     * An ISO date like "2025-07-21" keeps its first seven characters, "2025-07".
     */
    fun currentMonthIso(): String = today().toString().substring(0, 7)
    fun todayIso(): String = today().toString()
    fun yesterdayIso(): String = today().minus(1, DateTimeUnit.DAY).toString()

    fun daysLeftInMonth(): Int {
        val d = today()
        // The first of next month minus one day gives the last day of this month, for example July
        // 31.
        val last = LocalDate(d.year, d.monthNumber, 1).plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
        // Today is counted, so July 21 gives 11 and July 31 gives 1.
        return last.dayOfMonth - d.dayOfMonth + 1
    }

    /** Разница в календарных месяцах от ym ("yyyy-MM") до текущего; не меньше 0, при ошибке разбора 0. */
    fun monthsSince(ym: String): Int = runCatching {
        // Expects the "yyyy-MM" layout. For "2024-11" in July 2025, (1*12) + (7-11) gives 8.
        val (y, m) = ym.substring(0, 4).toInt() to ym.substring(5, 7).toInt()
        val d = today()
        ((d.year - y) * 12 + (d.monthNumber - m)).coerceAtLeast(0)
    }.getOrDefault(0)

    fun etaMonthLabel(monthsAhead: Int): String {
        // Starting from day 1 means adding months never clamps a day. Three months ahead of July
        // 2025 gives "октябрь 2025".
        val base = LocalDate(today().year, today().monthNumber, 1)
        val d = base.plus(monthsAhead, DateTimeUnit.MONTH)
        return "${monthsNom[d.monthNumber - 1]} ${d.year}"
    }

    /** Минуты с полуночи в системной зоне. */
    fun nowMinutesOfDay(): Int {
        val t = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).time
        return t.hour * 60 + t.minute
    }

    /** Задержка push-напоминания о разборе в минутах: до 21:00 по системному времени;
     *  начиная с 20:15 — фиксированные 45 минут. */
    fun reviewPushDelayMinutes(): Int {
        val nowMin = nowMinutesOfDay()
        // At 18:30 (1110 minutes) the delay is 1260-1110 = 150. From 20:15 on it stays 45, so it
        // never goes negative after 21:00.
        return if (nowMin >= 20 * 60 + 15) 45 else 21 * 60 - nowMin
    }
}

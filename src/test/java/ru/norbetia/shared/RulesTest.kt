/*
 * Checks shared rules in Prefs, Dates and money: streaks over recorded dates, thousands grouping,
 * month and date edges, and the parsing of client times. Dates are built relative to today, so the
 * expectations hold on any run date.
 */
package ru.norbetia.shared

import java.time.YearMonth
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun daysAgo(vararg n: Int) = n.map { Dates.today().minus(it, DateTimeUnit.DAY).toString() }

    @Test
    fun streaksAllowGapsOfUpToThreeDays() {
        assertEquals(0, Prefs.streak())
        // The entry that is not a date must be ignored. The longest run is 20, 18, 15, 12 days
        // ago, with gaps of 2, 3 and 3 days; the 5-day gap to 7 breaks it.
        Prefs.importRecordedDates(daysAgo(20, 18, 15, 12, 7, 3, 0) + "oops")
        // today and 3 days ago join; 7 days ago is 4 days before that
        assertEquals(2, Prefs.streak())
        assertEquals(4, Prefs.maxStreak())
    }

    @Test
    fun aStreakEndsWhenTheLastRecordIsOlderThanThreeDays() {
        // Three consecutive days ending six days ago: the latest record is too old for a current
        // streak, but the run still counts as the best.
        Prefs.importRecordedDates(daysAgo(6, 5, 4))
        assertEquals(0, Prefs.streak())
        assertEquals(3, Prefs.maxStreak())
    }

    @Test
    fun moneyGroupsThousandsWithSpaces() {
        assertEquals("0 ₽", money(0))
        assertEquals("999 ₽", money(999))
        assertEquals("1 000 ₽", money(1000))
        assertEquals("1 234 567 ₽", money(1234567))
        assertEquals("-30 000 ₽", money(-30000))
    }

    @Test
    fun datesHandleMonthAndYearEdges() {
        val now = YearMonth.now()
        // Days left include today. For example, on day 10 of a 31-day month this is 31 − 10 + 1 =
        // 22.
        assertEquals(now.lengthOfMonth() - java.time.LocalDate.now().dayOfMonth + 1, Dates.daysLeftInMonth())
        assertEquals(13, Dates.monthsSince(now.minusMonths(13).toString()))
        // A future month and an unparsable string both give 0.
        assertEquals(0, Dates.monthsSince(now.plusMonths(2).toString()))
        assertEquals(0, Dates.monthsSince("bad"))
        // Twelve months ahead names the same month of next year.
        assertEquals("${Dates.monthsNom[now.monthValue - 1]} ${now.year + 1}", Dates.etaMonthLabel(12))
        assertEquals("вс, 21 июля", Dates.dayStrIso("2024-07-21"))
        // An impossible date such as 30 February comes back unchanged instead of formatted.
        assertEquals("2024-02-30", Dates.dayStrIso("2024-02-30"))
    }

    @Test
    fun clientTimesParseAsMinutesOfTheDay() {
        // The function is not public, so it is called by reflection. invoke returns a boxed Int,
        // or null when the text is rejected.
        val parse = Class.forName("ru.norbetia.shared.ui.ShiftScreenKt")
            .getDeclaredMethod("parseTimeMinutes", String::class.java).apply { isAccessible = true }
        // Minutes are hours × 60 + minutes: 09:30 gives 570, and 7:05 with a leading space gives
        // 425. Seconds are ignored, and hour 24 or minute 60 is rejected.
        assertEquals(570, parse.invoke(null, "09:30"))
        assertEquals(425, parse.invoke(null, " 7:05"))
        assertEquals(570, parse.invoke(null, "09:30:15"))
        assertNull(parse.invoke(null, "24:00"))
        assertNull(parse.invoke(null, "10:60"))
        assertNull(parse.invoke(null, "soon"))
    }
}

/*
 * Stores app settings and progress in a key-value Settings store. The store is handed in through
 * init, which must run before any property or function here is used, because every accessor reads
 * that field. Each property maps to one key and falls back to a default when the key is unset.
 * Recorded shift days are kept as one comma-joined string of ISO dates: markRecorded and
 * importRecordedDates merge into it, and streak, maxStreak, lastWeek and firstRecordedDate parse
 * it back. money formats an amount with spaced thousands and a ruble sign.
 */
package ru.norbetia.shared

import com.russhwolf.settings.Settings
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlin.math.abs

object Prefs {
    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var s: Settings
    fun init(settings: Settings) { s = settings }

    private const val RECORDED_KEY = "recordedDatesCsv"

    var serverUrl: String
        get() {
            val saved = s.getString("serverUrl", DEFAULT_SERVER)
            // Миграция: сохранённый старый адрес сервера заменяется на адрес по умолчанию.
            if (saved == "http://203.0.113.10:8080") {
                // The default is written back, so later reads return the stored value directly.
                s.putString("serverUrl", DEFAULT_SERVER)
                return DEFAULT_SERVER
            }
            return saved
        }
        set(v) { s.putString("serverUrl", v.trimEnd('/')) }

    var token: String
        get() = s.getString("token", ""); set(v) { s.putString("token", v.trim()) }
    var barber: String
        get() = s.getString("barber", ""); set(v) { s.putString("barber", v) }
    var shop: String
        get() = s.getString("shop", ""); set(v) { s.putString("shop", v) }
    var role: String
        get() = s.getString("role", "master"); set(v) { s.putString("role", v) }
    var allowMobile: Boolean
        get() = s.getBoolean("allowMobile", true); set(v) { s.putBoolean("allowMobile", v) }

    var goalAmount: Int
        get() = s.getInt("goalAmount", 0); set(v) { s.putInt("goalAmount", v) }
    var earnedAmount: Int
        get() = s.getInt("earnedAmount", 0); set(v) { s.putInt("earnedAmount", v) }
    var skinId: String
        get() = s.getString("skinId", "barber"); set(v) { s.putString("skinId", v) }
    var demoMode: Boolean
        get() = s.getBoolean("demoMode", false); set(v) { s.putBoolean("demoMode", v) }
    var pendingShiftWrap: Boolean
        get() = s.getBoolean("pendingShiftWrap", false); set(v) { s.putBoolean("pendingShiftWrap", v) }
    var uploadAuthError: Boolean
        get() = s.getBoolean("uploadAuthError", false); set(v) { s.putBoolean("uploadAuthError", v) }
    var completedShiftElapsedMs: Long
        get() = s.getLong("completedShiftElapsedMs", 0L); set(v) { s.putLong("completedShiftElapsedMs", v) }
    var completedShiftChunks: Int
        get() = s.getInt("completedShiftChunks", 0); set(v) { s.putInt("completedShiftChunks", v) }
    var ownerLoc: String
        get() = s.getString("ownerLoc", ""); set(v) { s.putString("ownerLoc", v) }
    var bigGoalName: String
        get() = s.getString("bigGoalName", ""); set(v) { s.putString("bigGoalName", v) }
    var bigGoalTarget: Int
        get() = s.getInt("bigGoalTarget", 0); set(v) { s.putInt("bigGoalTarget", v) }
    var bigGoalSaved: Int
        get() = s.getInt("bigGoalSaved", 0); set(v) { s.putInt("bigGoalSaved", v) }
    var bigGoalStart: String
        get() = s.getString("bigGoalStart", ""); set(v) { s.putString("bigGoalStart", v) }

    /**
     * Only earnedAmount is zeroed, and only when the stored month differs from the current one.
     * goalAmount carries over between months.
     */
    fun ensureGoalMonth() {
        val m = Dates.currentMonthIso()
        if (s.getString("goalMonth", "") != m) {
            s.putString("goalMonth", m)
            s.putInt("earnedAmount", 0)
        }
    }

    /**
     * Splitting an empty string gives one blank element, which the filter drops, so an empty store
     * yields an empty set.
     */
    fun recordedDates(): Set<String> =
        s.getString(RECORDED_KEY, "").split(',').filter { it.isNotBlank() }.toSet()

    fun markRecorded(day: String) {
        val set = recordedDates().toMutableSet()
        // Writes only when the day is new. Sorting keeps ISO dates in chronological order in the
        // stored string.
        if (set.add(day)) s.putString(RECORDED_KEY, set.sorted().joinToString(","))
    }

    fun importRecordedDates(days: Collection<String>) {
        val set = recordedDates().toMutableSet()
        if (set.addAll(days)) s.putString(RECORDED_KEY, set.sorted().joinToString(","))
    }

    // стрик: серия отмеченных дней, где соседние записи отстоят не больше чем на STREAK_MAX_GAP_DAYS дней.
    fun streak(): Int {
        // Entries that fail to parse are skipped. The list is ordered newest first.
        val d = recordedDates().mapNotNull { runCatching { LocalDate.parse(it) }.getOrNull() }.sortedDescending()
        if (d.isEmpty()) return 0
        val todayE = Dates.today().toEpochDays()
        // последняя запись старше STREAK_MAX_GAP_DAYS дней → стрик прерван
        if (todayE - d[0].toEpochDays() > STREAK_MAX_GAP_DAYS) return 0
        var n = 1
        for (i in 1 until d.size) {
            // Counts back from the newest date and stops at the first gap over the limit. For days
            // 10, 8 and 4: 10−8=2 counts, 8−4=4 stops, result 2.
            if (d[i - 1].toEpochDays() - d[i].toEpochDays() <= STREAK_MAX_GAP_DAYS) n++ else break
        }
        return n
    }

    // Лучшая серия по всей истории.
    fun maxStreak(): Int {
        val days = recordedDates().mapNotNull { runCatching { LocalDate.parse(it) }.getOrNull() }.sorted()
        if (days.isEmpty()) return 0
        // A single valid date gives 1, since the loop body never runs.
        var best = 1
        var run = 1
        for (i in 1 until days.size) {
            val cur = days[i]; val prev = days[i - 1]
            val gap = cur.toEpochDays() - prev.toEpochDays()
            // For days 1, 3, 9, 10 and 12 the runs are 2 and then 3, so the result is 3.
            if (gap <= STREAK_MAX_GAP_DAYS) {
                run++
            } else {
                run = 1
            }
            if (run > best) best = run
        }
        return best
    }

    /**
     * A gap of 3 still links entries, e.g. the 1st and the 4th.
     */
    private const val STREAK_MAX_GAP_DAYS = 3

    var streakStandard: Int
        get() = s.getInt("streakStandard", 0)
        set(v) { s.putInt("streakStandard", v) }
    var streakShifts: Int
        get() = s.getInt("streakShifts", 0)
        set(v) { s.putInt("streakShifts", v) }
    var streakThreshold: Int
        get() = s.getInt("streakThreshold", 60)
        set(v) { s.putInt("streakThreshold", v) }

    /**
     * Returns null when nothing is recorded. The string minimum equals the earliest date for ISO
     * dates.
     */
    fun firstRecordedDate(): String? = recordedDates().minOrNull()

    // последние 7 дней (сегодня-6..сегодня): короткая метка дня недели + отмечена ли смена
    fun lastWeek(): List<Pair<String, Boolean>> {
        val rec = recordedDates()
        // Builds seven entries, oldest first, with today last.
        return (6 downTo 0).map { off ->
            val d = Dates.today().minus(off, DateTimeUnit.DAY)
            // A day counts as marked when its ISO text is in the stored set.
            Dates.weekdayShort(d) to rec.contains(d.toString())
        }
    }

    // сервер по умолчанию
    private const val DEFAULT_SERVER = "https://api.shears.example"
}

fun money(n: Int): String {
    val sign = if (n < 0) "-" else ""
    val v = abs(n)
    // группировка тысяч пробелом: 30000 → 30 000
    val s = v.toString()
    val sb = StringBuilder()
    for ((i, ch) in s.withIndex()) {
        // A space goes before each digit whose remaining length is a multiple of 3: "1234567"
        // becomes "1 234 567".
        if (i > 0 && (s.length - i) % 3 == 0) sb.append(' ')
        sb.append(ch)
    }
    // For example, −1500 gives "-1 500 ₽".
    return "$sign$sb ₽"
}

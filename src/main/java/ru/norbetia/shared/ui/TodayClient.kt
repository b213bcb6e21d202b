package ru.norbetia.shared.ui

/** Строка таблицы «сегодня» — один клиент. */
data class TodayClient(
    val time: String,
    val name: String,
    val service: String,            // услуга
    val kind: String,               // вид услуги
    val lastSeen: String = "",      // последний визит
    val params: String = "",        // параметры услуги
    val product: String = "",
    val topic: String = "",
    val dateNote: String = "",      // пометка о дате
    val clientId: String = "",
    val lastPhotoUrl: String = "",
    val chips: List<TodayChip> = emptyList(),
    val history: List<Pair<String, String>> = emptyList()
)

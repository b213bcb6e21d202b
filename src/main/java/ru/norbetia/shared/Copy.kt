package ru.norbetia.shared

// Все тексты приложения — в одном месте.
class Copy(
    val helloSub: String = "Три вещи — и погнали.",
    val slides: List<Pair<String, String>> = listOf(
        "Жми одну кнопку" to "Телефон в кармане фартука пишет смену. Начал день — нажал, дальше просто работаешь.",
        "Вечером — разбор" to "AI разбирает смену, как тренер матч: как общался, что предложил, кого позвал вернуться.",
        "Растут чек и стрик" to "Видишь, где теряешь деньги. Закрываешь цель месяца и держишь серию записи."
    ),
    val tabs: List<String> = listOf("Смена", "Сегодня", "Разбор", "Цель", "Профиль"),
    val shiftTitle: String = "Смена",
    val startShift: String = "НАЧАТЬ\nСМЕНУ",
    val startShiftSub: String = "",
    val endShift: String = "ЗАКОНЧИТЬ\nСМЕНУ",
    val pauseClient: String = "Клиент против записи",
    val pausedTitle: String = "ПАУЗА ПО ПРОСЬБЕ КЛИЕНТА",
    val recLabel: String = "ИДЁТ ЗАПИСЬ",
    val toastPaused: String = "Запись на паузе. Клиент — закон.",
    val toastShiftEnd: String = "Смена записана. Разбор будет к вечеру.",
    val wrapSteps: List<Pair<String, String>> = listOf(
        "Выгружаем смену" to "куски улетают на сервер",
        "AI смотрит игру" to "ищет моменты, деньги и перезаписи",
        "Разбор готов" to "глянь, что нашли за смену"
    ),
    val goalHow: String = "+1 допуслуга каждому третьему клиенту — и выйдешь на цифру раньше срока.",
    val goalDoneSuffix: String = " в этом месяце. Красавчик — теперь поднимай планку.",
    val bigHow: String = "+1 допуслуга в день — и за рулём на три месяца раньше.",
    val streakLabel: String = "записи подряд. Серия — святое.",
    val todayTitle: String = "Сегодня",
    val slogan: String = "твой разбор игры",
    val codeLabel: String = "КОД ПРИГЛАШЕНИЯ",
    val codeHint: String = "",
    val reviewTitle: String = "Твой разбор",
    val reviewSub: String = "",
    val emptyTitle: String = "Разбор появляется вечером",
    val emptyText: String = "Дорабатывай смену — к 21:00 пришлём, где ты был красавчик и где потерял клиента.",
    val momentTitle: String = "ТВОЯ ПРОДАЖА ДНЯ",
    val tipTitle: String = "СОВЕТ НА ЗАВТРА",
    val privacy: String = "Записи удаляются с телефона после выгрузки. Оценки видишь только ты и владелец."
)

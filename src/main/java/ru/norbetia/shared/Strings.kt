/*
 * Holds three sets of interface text as Copy values, one per business type, and the getter c,
 * which returns the one matching the current flags on s. barberCopy passes no arguments, while
 * beautyCopy and dentalCopy each override only the fields they pass. Screens read text through c,
 * so every label follows whichever set it selects.
 */
package ru.norbetia.shared

import ru.norbetia.shared.ui.s

/**
 * Every Copy parameter is left at its default, so this value is whatever the Copy constructor
 * supplies on its own.
 */
val barberCopy = Copy()

/**
 * The unnamed list is positional too, taking the parameter right after helloSub. Fields not given
 * here keep the Copy defaults, so they show the barber text.
 */
val beautyCopy = Copy(
    helloSub = "Три шага — и всё заработает.",
    listOf(
        "Одна кнопка утром" to "Телефон рядом на станции пишет день. Нажала — и просто работаешь.",
        "Вечером — разбор" to "AI мягко разберёт день: как прошла консультация, что предложила, кто записался снова.",
        "Чек и серия растут" to "Видно, где ускользают деньги. Закрывай цель месяца и держи серию.",
    ),
    tabs = listOf("День", "Клиенты", "Разбор", "Цель", "Профиль"),
    shiftTitle = "Мой день",
    startShift = "НАЧАТЬ\nДЕНЬ",
    endShift = "ЗАКОНЧИТЬ\nДЕНЬ",
    pauseClient = "Клиент просит без записи",
    toastPaused = "Запись на паузе. Комфорт клиента важнее.",
    toastShiftEnd = "День записан. Разбор придёт к вечеру.",
    wrapSteps = listOf(
        "Выгружаем день" to "записи улетают на сервер",
        "AI смотрит день" to "ищет моменты, деньги и перезаписи",
        "Разбор готов" to "посмотри, что получилось",
    ),
    goalHow = "+1 уход каждой третьей клиентке — и выйдешь на цифру раньше срока.",
    goalDoneSuffix = " в этом месяце. Ты умница — пора поднять планку.",
    bigHow = "+1 уход в день — и мечта на три месяца ближе.",
    streakLabel = "записи подряд. Серия — твоя суперсила.",
    todayTitle = "Клиенты",
)

/**
 * Named and unnamed arguments are mixed here, so each unnamed string binds by position. The first
 * list takes the parameter after helloSub. The lone string after startShift takes the next
 * declared parameter. The ten trailing strings take, in order, the ten parameters declared after
 * todayTitle. Reordering or inserting parameters in Copy would silently shift these texts into
 * other fields.
 */
val dentalCopy = Copy(
    helloSub = "Коротко о том, как это работает.",
    listOf(
        "Одна кнопка перед приёмом" to "Телефон на столе пишет консультацию. Пациент предупреждён; попросит без записи — есть пауза.",
        "К вечеру — разбор" to "AI читает разговор: прозвучали ли варианты лечения, цена, следующий шаг. Оценивается только коммуникация.",
        "Ясность вместо догадок" to "Видно, какие приёмы заканчиваются понятным следующим шагом — и где пациент ушёл «подумать».",
    ),
    tabs = listOf("Приём", "Сегодня", "Разбор", "Цель", "Профиль"),
    shiftTitle = "Приём",
    startShift = "Начать приём",
    "с согласия пациента",
    endShift = "Завершить\nприём",
    pauseClient = "Пациент просит без записи",
    pausedTitle = "ПАУЗА ПО ПРОСЬБЕ ПАЦИЕНТА",
    recLabel = "Идёт запись",
    toastPaused = "Запись на паузе.",
    toastShiftEnd = "Приём записан. Разбор будет готов к вечеру.",
    wrapSteps = listOf(
        "Выгружаем запись" to "фрагменты уходят на сервер",
        "AI читает разговор" to "варианты, цена, следующий шаг",
        "Разбор будет готов" to "загляните вечером на вкладку «Разбор»",
    ),
    goalHow = "Один понятный следующий шаг на каждом приёме — и план закроется раньше срока.",
    goalDoneSuffix = " в этом месяце.",
    bigHow = "Стабильная запись приёмов делает план предсказуемым.",
    streakLabel = "приёмов с записью подряд.",
    todayTitle = "Сегодня",
    "Система оценивает коммуникацию, а не лечение.",
    "КОД КЛИНИКИ",
    "Его выдаёт администратор вашей клиники.",
    "Разбор",
    "оценивается только коммуникация",
    "Разбор появляется после приёмов",
    "Запишите приём — к вечеру AI разберёт разговор.",
    "РЕПЛИКА, КОТОРАЯ СРАБОТАЛА",
    "ПОПРОБУЙТЕ НА СЛЕДУЮЩЕМ ПРИЁМЕ",
    "Записи удаляются с телефона после выгрузки. Система оценивает коммуникацию, а не лечение.",
)

/**
 * The getter has no backing field, so it is evaluated again on every read and always reflects the
 * flags on s at that moment.
 */
val c: Copy get() = when {
    // Dental is checked before beauty, so it wins when both flags are true. When neither flag is
    // set, the barber text is used.
    s.dental -> dentalCopy
    s.beauty -> beautyCopy
    else -> barberCopy
}

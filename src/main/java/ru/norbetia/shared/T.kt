/*
 * Every label is a const val, so the compiler copies each string into the code that uses it; after
 * editing a line here, every module that reads it has to be rebuilt. Constants are grouped by
 * screen area, and their names, not their order, are what other code refers to.
 */
package ru.norbetia.shared

/**
 * Словарь. Все подписи экранов в одном месте.
 * Чтобы поменять голос приложения — правишь строку здесь, а не по всем файлам.
 */
object T {
    // --- точки опоры ---
    const val chipToday = "Сегодня"
    /**
     * chipToday and chipYesterday are separate constants. Showing labels for any other day needs
     * new entries here.
     */
    const val chipYesterday = "Вчера"

    // --- маленький таймер (рабочий день) ---
    const val addToday = "+ ЗАРАБОТОК ЗА СЕГОДНЯ"
    const val toastAdded = "Записал. Идёшь по графику."
    const val breakBtn = "Перерыв"
    const val breakResume = "Продолжить"
    /**
     * breakBtn, breakResume and breakChip each name the same pause in its own casing, so a wording
     * change usually has to touch all three.
     */
    const val breakChip = "ПЕРЕРЫВ"
    const val toastBreak = "Перерыв. Таймер на паузе."
    const val toastBreakEnd = "Пишем! Встреть клиента — поздоровайся."
    const val toastResumed = "Пишем дальше"

    // --- полоса серверной выгрузки ---
    const val wifiToggle = "Выгружать через мобильный интернет"
    /**
     * The two toasts are worded as the two outcomes of the wifiToggle switch: Wi-Fi only, or
     * mobile data allowed.
     */
    const val toastWifiOff = "Выгрузка только по Wi-Fi"
    const val toastWifiOn = "Окей, выгружаем через мобильный"

    // --- обёртка смены ---
    const val wrapSkipHint = "коснись, чтобы пропустить"

    // --- контур ---
    const val serverLabel = "СЕРВЕР"
    const val dispute = "оспорить"
    /**
     * disputeToast only confirms to the user that the dispute was accepted. This object holds no
     * logic to act on it.
     */
    const val disputeToast = "Принял. Пересмотрим этот момент."

    // --- цели ---
    const val goalTitle = "Цель"
    const val bigTitle = "БОЛЬШАЯ ЦЕЛЬ"
    const val badges = "Бейджи"
    const val skillLv = "Уровни навыков"
    const val skillLvSample = "Приветствие · Lv.4"
    const val missions = "Миссии недели"
    const val goalHowTitle = "КАК ЗАКРЫТЬ РАЗРЫВ"
    const val goalDoneTitle = "Цель выполнена!"
    const val newGoal = "НОВАЯ ЦЕЛЬ"
    const val bigNamePh = "Toyota Camry"
    const val bigSet = "НАЧАТЬ КОПИТЬ"
    const val bigReset = "НОВАЯ МЕЧТА"
    const val bigCta = "Копишь на большое?"
    const val bigCtaSub = "Машина, своё кресло, ремонт. Поставь цель — посчитаю, когда доедешь."
    const val bigDoneLine = "Собрано! Забирай мечту."
    const val bigToast = "Отложено. Мечта ближе."

    // --- онбординг ---
    const val connect = "ПОДКЛЮЧИТЬСЯ"
    const val streakUnit = "дней"
    const val goalAsk = "Сколько хочешь заработать в этом месяце?"
    const val goalAskSub = "Не оклад, а твоя цифра: сервис + допы + чаевые. Разобьём на дни и будем закрывать."
    const val goalSet = "ПОСТАВИТЬ ЦЕЛЬ"
    const val resumeRec = "Возобновить запись"
    const val micDeniedTitle = "Нет доступа к микрофону"
    const val micDeniedText = "Без микрофона смена не запишется — и разбора вечером не будет. Это одна кнопка в настройках."
    const val openSettings = "ОТКРЫТЬ НАСТРОЙКИ"

    // --- ошибки (родной язык, не HTTP-коды) ---
    const val errNet = "Нет связи. Проверь интернет и попробуй ещё раз."
    /**
     * The 24-hour lifetime exists only in this text. Nothing here checks it, so the wording must
     * be changed if the real rule changes.
     */
    const val errCode = "Код не подошёл. Проверь у администратора — код живёт 24 часа."

    /**
     * soon sits outside every group, so any screen can use it.
     */
    const val soon = "СКОРО"
}

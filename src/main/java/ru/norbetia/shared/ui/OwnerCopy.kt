package ru.norbetia.shared.ui

// Тексты экранов владельца.
internal class OwnerCopy(
    val roleBadge: String = "ВЛАДЕЛЕЦ",
    val onbTitle: String = "Тайный покупатель\nна каждом кресле",
    val onbText: String = "AI разбирает каждую смену и показывает, где сервис теряет деньги, — пока вы не на точке.",
    val onbChip1: String = "оценка сервиса", val onbChip2: String = "допродажи", val onbChip3: String = "флаги",
    val onbCta: String = "ПОГНАЛИ", val onbFooter: String = "роль выдана кодом приглашения · записи удаляются после разбора",
    val tabStaff: String = "Мастера", val tabShifts: String = "Смены", val allNet: String = "Вся сеть",
    val scoreTitle: String = "ОЦЕНКА СЕРВИСА · ДЕНЬ", val scoreEmpty: String = "Записей за этот день нет. Смена начнётся — цифры появятся сами.",
    val scoreCaptionSuffix: String = "разобрано AI по чек-листу бренда",
    val unitOne: String = "консультация", val unitFew: String = "консультации", val unitMany: String = "консультаций",
    val unitShort: String = "конс.", val flagOne: String = "флаг", val flagFew: String = "флага", val flagMany: String = "флагов",
    val tileSessions: String = "КОНСУЛЬТ.", val tileRebook: String = "ПЕРЕЗАПИСЬ", val tileFlags: String = "ФЛАГИ",
    val rebookWord: String = "перезапись", val staffToday: String = "МАСТЕРА СЕГОДНЯ",
    val staffFootnote: String = "оценка — чек-лист бренда · флаги смотри в веб-админке с транскриптами",
    val staffEmpty: String = "Записей за этот день нет. Выбери другой день на вкладке «Смены».",
    val shiftsSub: String = "последние две недели",
    val shiftsEmpty: String = "Пока ни одной записанной смены. Как только мастера начнут день — здесь появится история.",
    val moreNetwork: String = "СЕТЬ", val moreRole: String = "Владелец · вся сеть", val morePoints: String = "ТОЧЕК В СЕТИ",
    val moreWebTitle: String = "Полная аналитика — веб-админка",
    val moreWebText: String = "План месяца, сессии с транскриптами, красные флаги, лига мастеров и биллинг — в админке. Здесь — пульс дня, чтобы держать руку на сети из кармана.",
    val morePrivacy: String = "Записи мастеров удаляются после разбора. Оценку мастера видят он сам и вы.",
)

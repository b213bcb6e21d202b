package ru.norbetia.shared.ui

import androidx.compose.runtime.MutableState
import ru.norbetia.shared.FrontDeskActResult
import ru.norbetia.shared.FrontDeskStore

// Действие кассы по карточке: тост по результату, затем карточка снимается с ожидания.
internal suspend fun kassaAct(
    id: Long,
    action: String,
    showToast: (String) -> Unit,
    msg: String,
    pendingIds: MutableState<Set<Long>>,
) {
    // Only the Saved toast uses the caller's msg; the other two outcomes always show fixed texts.
    when (FrontDeskStore.act(id, action)) {
        FrontDeskActResult.Saved -> showToast(msg)
        FrontDeskActResult.AlreadyProcessed ->
            showToast("Карточку уже обработали на другой кассе")
        FrontDeskActResult.Failed ->
            showToast("Не сохранилось. Проверь связь и повтори.")
    }
    // Removing the id even on Failed lets the card leave its waiting state instead of staying
    // stuck.
    pendingIds.value = pendingIds.value - id     // в любом исходе
}

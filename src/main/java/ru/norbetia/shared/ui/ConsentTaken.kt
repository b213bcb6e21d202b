/*
 * Records consent for a front-desk card through FrontDeskStore and tells the user the outcome with
 * a toast.
 */
package ru.norbetia.shared.ui

import androidx.compose.runtime.MutableState
import ru.norbetia.shared.FrontDeskActResult
import ru.norbetia.shared.FrontDeskStore

// Отметка «согласие взято»; если карточка сохранена или уже обработана, показанный QR сбрасывается.
internal suspend fun consentTaken(id: Long, showToast: (String) -> Unit, qrSignalId: MutableState<Long?>) {
    when (FrontDeskStore.act(id, "consent_taken")) {
        FrontDeskActResult.Saved -> { showToast("Согласие взято ✓"); qrSignalId.value = null }
        FrontDeskActResult.AlreadyProcessed ->
            { showToast("Карточку уже обработали на другой кассе"); qrSignalId.value = null }
        // On failure the shown QR is kept, so the same card can be retried.
        FrontDeskActResult.Failed -> showToast("Не сохранилось. Проверь связь и повтори.")
    }
}

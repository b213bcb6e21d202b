/*
 * Sends the chosen answer index and stores the result in vm; on error the choice resets to -1 and
 * result is null.
 */
package ru.norbetia.shared.ui

import kotlinx.serialization.json.JsonObject
import ru.norbetia.shared.Api
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.int

internal suspend fun sendQuizAnswer(vm: QuizVm, q: JsonObject, idx: Int) {
    vm.result = try {
        Api.quizAnswer(Prefs.serverUrl, Prefs.token, q.int("id"), idx)
    } catch (e: Exception) {
        vm.chosen = -1
        null
    }
    // Cleared after both success and failure.
    vm.sending = false
}

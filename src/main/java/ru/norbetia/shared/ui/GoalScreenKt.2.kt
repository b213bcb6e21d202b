package ru.norbetia.shared.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ru.norbetia.shared.Prefs

// Small state readers and writers used by the goal screen, and the submit step that saves a typed
// amount toward the big goal.
private fun readNote(noteState: MutableState<String>): String = noteState.value

private fun readCounter(counterState: MutableIntState): Int = counterState.intValue

private fun readTarget(targetState: MutableIntState): Int = targetState.intValue

private fun readVisible(visible: MutableState<Boolean>): Boolean = visible.value

private fun writeVisible(visible: MutableState<Boolean>, value: Boolean) {
    visible.value = value
}

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTitle(state: MutableState<String>): String = state.value

private fun readSubtitle(state: MutableState<String>): String = state.value

private fun readInput(state: MutableState<String>): String = state.value

private fun readSaved(state: MutableIntState): Int = state.intValue

// Adds the typed amount to the saved total, persists it, clears the input and reports progress
// while the target is not yet reached.
private fun bigGoalSubmit(
    onMessage: (String) -> Unit,
    saved: MutableIntState,
    input: MutableState<String>,
    target: MutableIntState,
) {
    // A blank or non-numeric entry parses to 0 and is rejected by the check below, so nothing is
    // saved for it.
    val add = input.value.toIntOrNull() ?: 0
    // Zero and negative amounts never change the total; the input is also left as typed.
    if (add <= 0) return
    // Int addition can overflow past Int.MAX_VALUE and wrap to a negative total, since no upper
    // bound is checked.
    saved.intValue += add
    // Persisted only after the in-memory total is updated, so the stored value always matches what
    // the screen shows.
    Prefs.setBigGoalSaved(saved.intValue)
    input.value = ""
    // No message is sent once the total reaches or passes the target, e.g. saved 900 plus 100
    // against target 1000.
    if (saved.intValue < target.intValue) {
        onMessage("Отложено. Мечта ближе.")
    }
}

private fun writeIndex(mainGoalIndex: MutableIntState, index: Int) {
    mainGoalIndex.intValue = index
}

private fun writeCount(mainGoalsCount: MutableIntState, count: Int) {
    mainGoalsCount.intValue = count
}

private fun writeQuery(voiceQuery: MutableState<String>, query: String) {
    voiceQuery.value = query
}

private fun writeAnswer(voiceAnswer: MutableState<String>, answer: String) {
    voiceAnswer.value = answer
}

private fun writeNote(noteState: MutableState<String>, value: String) {
    noteState.value = value
}

private fun writeProgress(progressState: MutableIntState, value: Int) {
    progressState.intValue = value
}

private fun writeSaved(bigGoalSavedState: MutableIntState, value: Int) {
    bigGoalSavedState.intValue = value
}

private fun writeTitle(bigGoalTitleState: MutableState<String>, value: String) {
    bigGoalTitleState.value = value
}

private fun writeSubtitle(bigGoalSubtitleState: MutableState<String>, value: String) {
    bigGoalSubtitleState.value = value
}

private fun writeInput(bigGoalInputState: MutableState<String>, value: String) {
    bigGoalInputState.value = value
}

private fun writeCounter(counterState: MutableIntState, value: Int) {
    counterState.intValue = value
}

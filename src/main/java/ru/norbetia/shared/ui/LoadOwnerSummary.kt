/*
 * Fetches the owner summary as raw JSON from the stored server address, authorised with the stored
 * token.
 */
package ru.norbetia.shared.ui

import androidx.compose.runtime.MutableState

import kotlinx.serialization.json.JsonObject

import ru.norbetia.shared.Api
import ru.norbetia.shared.Prefs

/**
 * Reads both states once at call time, so a later date or location change needs another call.
 */
internal suspend fun loadOwnerSummary(dateState: MutableState<String>, locState: MutableState<String>): JsonObject =
    Api.ownerSummary(Prefs.serverUrl, Prefs.token, dateState.value, locState.value)

package ru.norbetia.shared.ui

import ru.norbetia.shared.Api
import ru.norbetia.shared.Prefs

internal suspend fun attemptConnect(
    server: String,
    code: String,
    onDone: () -> Unit,
    setBusy: (Boolean) -> Unit,
    setErrCode: (Boolean) -> Unit,
    setErrNet: (Boolean) -> Unit,
) {
    try {
        // A null result means the code was rejected; a thrown exception is treated as a network
        // error.
        val r = Api.whoami(server.trimEnd('/'), code.trim())
        if (r == null) setErrCode(true)
        else {
            // The Prefs setters trim the URL's trailing slash and the token's blanks, as for whoami.
            Prefs.serverUrl = server
            Prefs.token = code
            Prefs.barber = r.first
            Prefs.shop = r.second
            Prefs.role = r.third
            onDone()
        }
    } catch (_: Exception) {
        setErrNet(true)
    } finally {
        setBusy(false)
    }
}

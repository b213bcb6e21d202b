package ru.norbetia.shared

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Live state for the front desk screen: the whole screen is refreshed by polling
 * one GET (feed + chairs + today's signal count), not one request per entity.
 *
 * Only signals not seen before fire [poll]'s callback. The first poll and a day
 * change form a silent baseline, so already handled signals aren't reported again.
 */
object FrontDeskStore {
    val signals = MutableStateFlow<List<FeedSignal>>(emptyList())
    val chairs = MutableStateFlow<List<Chair>>(emptyList())
    val signalsToday = MutableStateFlow(0)
    val online = MutableStateFlow(true)

    /** Whether recording is enabled, as reported by the feed. */
    val recEnabled = MutableStateFlow(false)

    private val json = Json { ignoreUnknownKeys = true }

    private var seenIds: Set<Long> = emptySet()
    private var todayIso = ""

    /** [onNew] fires per freshly-seen signal; the default no-op keeps a poll
     *  without a listener silent. A null [onNew] leaves fresh signals unseen for the next poll. */
    suspend fun poll(onNew: ((FeedSignal) -> Unit)? = {}) {
        val serverUrl = Prefs.serverUrl
        val token = Prefs.token
        // Without a server address or token there is nothing to poll; state is left as it was, and
        // online is not touched.
        if (serverUrl.isBlank() || token.isBlank()) return
        try {
            val body = Api.client
                .get("$serverUrl/v1/frontdesk/feed") { header("X-Auth-Token", token) }
                .also { if (!it.status.isSuccess()) throw ApiException(it.status.value) }
                .bodyAsText()
            val root = json.parseToJsonElement(body).jsonObject
            val newSignals = root.arr("signals").map {
                FeedSignal(it.int("id").toLong(), it.str("barber"), it.str("kind"), it.str("text"), it.str("created_at"))
            }
            val newChairs = root.arr("chairs").map {
                Chair(it.str("barber"), it.str("state"), it.int("elapsed_s"))
            }
            val today = Dates.todayIso()
            if (today != todayIso) {
                // silent baseline at the first poll, and again at a day rollover
                todayIso = today
                // The baseline replaces the whole set, so ids from the previous day are dropped
                // and the set cannot grow across days.
                seenIds = newSignals.map { it.id }.toSet()
            } else if (onNew != null) {
                val fresh = newSignals.filter { it.id !in seenIds }
                if (fresh.isNotEmpty()) {
                    // Ids are recorded before the callbacks run, so a throwing listener cannot
                    // cause the same signal to be reported on the next poll.
                    seenIds = seenIds + fresh.map { it.id }
                    fresh.forEach(onNew)
                }
            }
            signalsToday.value = root.int("signals_today")
            recEnabled.value = root.bool("rec_enabled")
            signals.value = newSignals
            chairs.value = newChairs
            online.value = true
        } catch (e: Exception) {
            // Any failure, including a parse error or a missing key, leaves the last good feed on
            // screen and only flips online to false.
            online.value = false
        }
    }

    suspend fun act(signalId: Long, action: String): FrontDeskActResult = try {
        val resp = Api.client.post("${Prefs.serverUrl}/v1/frontdesk/act") {
            header("X-Auth-Token", Prefs.token)
            contentType(ContentType.Application.Json)
            // The action goes through JsonPrimitive so quotes and backslashes in it are escaped;
            // signalId is a number and is inserted as is.
            setBody("""{"signal_id":$signalId,"action":${JsonPrimitive(action)}}""")
        }
        when {
            resp.status.isSuccess() -> {
                // handled: drop the signal from the local feed
                signals.value = signals.value.filterNot { it.id == signalId }
                FrontDeskActResult.Saved
            }
            resp.status.value == 409 -> {
                // This poll passes a null listener, so signals that are new during this resync stay
                // unseen and the next regular poll reports them.
                poll(null) // already handled elsewhere: resync state
                FrontDeskActResult.AlreadyProcessed
            }
            else -> FrontDeskActResult.Failed
        }
    } catch (e: Exception) {
        FrontDeskActResult.Failed
    }

    /** Clears all state so nothing of an ended session lingers. */
    fun reset() {
        signals.value = emptyList()
        chairs.value = emptyList()
        signalsToday.value = 0
        online.value = false
        recEnabled.value = false
        seenIds = emptySet()
        // An empty date forces the next poll to take a silent baseline again.
        todayIso = ""
    }
}

package ru.norbetia.shared

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * HTTP client for the server API.
 *
 * Speaks plain Ktor + JSON, with no platform APIs.
 *
 * Errors are thrown, not swallowed: ApiException carries the HTTP status.
 * During upload, 408/429, 401/403 and non-4xx statuses are thrown; other 4xx
 * return false — see uploadChunk.
 */
object Api {

    /** One client for the whole process. Safe to share: expectSuccess=false, no per-call config. */
    private val httpClient = HttpClient {
        install(HttpTimeout) {
            connectTimeoutMillis = 15_000
            // The request limit of 120 s is higher than the 60 s socket limit, so slow uploads can
            // finish as long as data keeps moving.
            requestTimeoutMillis = 120_000
            socketTimeoutMillis = 60_000
        }
        // We inspect status ourselves; don't let Ktor throw on non-2xx.
        expectSuccess = false
    }

    /**
     * ignoreUnknownKeys lets the server add fields without breaking parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val client: HttpClient get() = httpClient

    /**
     * Throws if the body is not a JSON object, for example an array or plain text.
     */
    private fun parse(text: String): JsonObject = json.parseToJsonElement(text).jsonObject

    /**
     * GET /v1/whoami → (barber, shop, role), or null on a bad token (401).
     * Throws ApiException on any other non-2xx status.
     */
    suspend fun whoami(server: String, token: String): Triple<String, String, String>? {
        val response = httpClient.get("$server/v1/whoami") {
            header("X-Auth-Token", token)
        }
        // A 401 is checked before isSuccess so a bad token returns null instead of throwing; 403
        // and other failures still throw.
        if (response.status == HttpStatusCode.Unauthorized) return null
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        val obj = parse(response.bodyAsText())
        // If the server omits role, it falls back to "master"; barber and shop get str's default.
        return Triple(
            obj.str("barber"), obj.str("shop"),
            obj.str("role", "master"),
        )
    }

    /**
     * Re-reads whoami and re-caches the role, barber and shop. Returns true if
     * the role actually changed. Best-effort: on any error or a bad token it
     * leaves the cache as-is and returns false.
     */
    suspend fun refreshRole(server: String, token: String): Boolean {
        // Both a thrown error and a null (401) result end here with false, so network failures
        // never touch the cached prefs.
        val triple = try {
            whoami(server, token)
        } catch (_: Exception) {
            return false
        } ?: return false
        val (barber, shop, role) = triple
        var changed = false
        // A blank role is ignored, so changed is true only when the server sends a non-blank role
        // different from the cached one.
        if (role.isNotBlank() && role != Prefs.role) {
            Prefs.role = role
            changed = true
        }
        // Blank values from the server never overwrite the cache.
        if (barber.isNotBlank() && barber != Prefs.barber) Prefs.barber = barber
        // Barber and shop changes are written but do not count toward the return value; only a
        // role change does.
        if (shop.isNotBlank() && shop != Prefs.shop) Prefs.shop = shop
        return changed
    }

    /** GET /v1/digest[?date=] → the server's digest as raw JSON. */
    suspend fun digest(
        server: String,
        token: String,
        date: String? = null,
    ): JsonObject {
        // date is added without encoding; null leaves out the parameter completely.
        val url = if (date == null) "$server/v1/digest" else "$server/v1/digest?date=$date"
        val response = httpClient.get(url) {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    suspend fun streaks(server: String, token: String): JsonObject {
        val response = httpClient.get("$server/v1/streak") {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /** GET /v1/game → raw JSON. */
    suspend fun game(server: String, token: String): JsonObject {
        val response = httpClient.get("$server/v1/game") {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /** GET /v1/quiz → raw JSON. */
    suspend fun quiz(server: String, token: String): JsonObject {
        val response = httpClient.get("$server/v1/quiz") {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /** POST /v1/quiz/answer {question_id, option} → raw JSON. */
    suspend fun quizAnswer(
        server: String,
        token: String,
        questionId: Int,
        option: Int,
    ): JsonObject {
        val response = httpClient.post("$server/v1/quiz/answer") {
            header("X-Auth-Token", token)
            header(HttpHeaders.ContentType, "application/json")
            // The body is built by hand; it stays valid JSON because both values are Ints.
            setBody("""{"question_id": $questionId, "option": $option}""")
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /** POST /v1/lesson/answer {lesson_id, option} → raw JSON. */
    suspend fun lessonAnswer(
        server: String,
        token: String,
        lessonId: Int,
        option: Int,
    ): JsonObject {
        val response = httpClient.post("$server/v1/lesson/answer") {
            header("X-Auth-Token", token)
            header(HttpHeaders.ContentType, "application/json")
            // Built by hand from two Ints, so no escaping is needed.
            setBody("""{"lesson_id": $lessonId, "option": $option}""")
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /**
     * GET /v1/fragment/{id} → the fragment's audio bytes.
     * null = any non-2xx response.
     */
    suspend fun fragmentAudio(
        server: String,
        token: String,
        fragmentId: Int,
    ): ByteArray? {
        val response = httpClient.get("$server/v1/fragment/$fragmentId") {
            header("X-Auth-Token", token)
        }
        // Unlike the other GETs, any failure here gives null rather than an exception, so callers
        // must check for null.
        if (!response.status.isSuccess()) return null
        return response.bodyAsBytes()
    }

    /**
     * GET /v1/owner/summary[?date=&loc=] — the owner's summary as raw JSON.
     * date null → no date parameter; blank loc → no loc parameter.
     */
    suspend fun ownerSummary(
        server: String,
        token: String,
        date: String? = null,
        loc: String = "",
    ): JsonObject {
        // Values go into the query as they are, without URL encoding, so date and loc must already
        // be safe to put in a query string.
        val params = buildList {
            if (date != null) add("date=$date")
            if (loc.isNotBlank()) add("loc=$loc")
        }
        // With no parameters the URL has no trailing "?"; with both parameters it becomes
        // "?date=D&loc=L" in that order.
        val query = if (params.isEmpty()) "" else "?" + params.joinToString("&")
        val response = httpClient.get("$server/v1/owner/summary$query") {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /** GET /v1/today[?demo=1] — raw JSON. */
    suspend fun today(server: String, token: String, demo: Boolean): JsonObject {
        val response = httpClient.get("$server/v1/today${if (demo) "?demo=1" else ""}") {
            header("X-Auth-Token", token)
        }
        if (!response.status.isSuccess()) throw ApiException(response.status.value)
        return parse(response.bodyAsText())
    }

    /**
     * POST /v1/upload — one multipart chunk. Returns true on 2xx.
     *
     * 408/429, 401/403 and any non-4xx failure throw ApiException; a 401/403
     * also flags Prefs.uploadAuthError. Other 4xx return false.
     */
    suspend fun uploadChunk(
        server: String,
        token: String,
        fileName: String,
        bytes: ByteArray,
    ): Boolean {
        val response = httpClient.post("$server/v1/upload") {
            header("X-Auth-Token", token)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(
                            "file",
                            bytes,
                            Headers.build {
                                append(HttpHeaders.ContentType, "audio/mp4")
                                // The multipart part's filename is quoted; a quote character
                                // inside fileName would break the header.
                                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                            },
                        )
                    },
                ),
            )
        }
        return when {
            response.status.isSuccess() -> {
                // a successful upload clears any latched auth error
                Prefs.uploadAuthError = false
                true
            }
            // Throttling (429), timeout (408) and any non-4xx status throw so the caller can
            // retry; this arm runs before the 401/403 arm, and neither code overlaps it.
            response.status.value == 408 || response.status.value == 429 ||
                response.status.value !in 400..499
            -> throw ApiException(response.status.value)
            // Only 401/403 set the sticky flag, and only a later 2xx upload clears it; a thrown
            // retryable error leaves it unchanged.
            response.status.value == 401 || response.status.value == 403 -> {
                Prefs.uploadAuthError = true
                throw ApiException(response.status.value)
            } // 401/403 both mean "token"
            else -> false // remaining 4xx
        }
    }
}

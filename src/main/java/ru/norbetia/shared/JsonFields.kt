/*
 * Reads typed fields from a JsonObject and returns a fallback instead of throwing, both as
 * extensions and as plain functions that take the object first. In str, a JSON null is a
 * JsonPrimitive whose content is the text null, so the takeIf turns it into def.
 */
package ru.norbetia.shared

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

// Чтение полей ответа сервера: нет ключа или не тот тип → значение по умолчанию,
// чтобы экран не падал на неполном ответе.

fun JsonObject.str(k: String, def: String = ""): String =
    (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content ?: def

/**
 * intOrNull parses the primitive's content, so a quoted "7" gives 7, while 7.5 or null falls back
 * to def.
 */
fun JsonObject.int(k: String, def: Int = 0): Int = (this[k] as? JsonPrimitive)?.intOrNull ?: def

fun JsonObject.bool(k: String, def: Boolean = false): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: def

/**
 * Elements that are not objects are dropped: [1, {"a":2}] yields a single object.
 */
fun JsonObject.arr(k: String): List<JsonObject> = (this[k] as? JsonArray)?.filterIsInstance<JsonObject>() ?: emptyList()

fun JsonObject.obj(k: String): JsonObject? = this[k] as? JsonObject

/**
 * Each plain wrapper gets its own JVM name, because a top-level function with the object as first
 * parameter can share the extension's JVM signature, as arr and obj would, and the two would
 * clash.
 */
@JvmName("strOf")
fun str(o: JsonObject, k: String): String = o.str(k)

@JvmName("intOf")
fun int(o: JsonObject, k: String): Int = o.int(k)

@JvmName("boolOf")
fun bool(o: JsonObject, k: String): Boolean = o.bool(k)

@JvmName("arrOf")
fun arr(o: JsonObject, k: String): List<JsonObject> = o.arr(k)

@JvmName("objOf")
fun obj(o: JsonObject, k: String): JsonObject? = o.obj(k)

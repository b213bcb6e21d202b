package ru.norbetia.shared

/** Ответ сервера не 2xx; [status] — HTTP-код. */
class ApiException(val status: Int) : Exception("HTTP $status")

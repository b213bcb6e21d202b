/*
 * Outcome of a front-desk action: saved, already processed, or failed.
 */
package ru.norbetia.shared

enum class FrontDeskActResult { Saved, AlreadyProcessed, Failed }

/*
 * Pairs a location's slug with its display name, compared by value as a data class.
 */
package ru.norbetia.shared.ui

data class OwnerLoc(val slug: String, val name: String)

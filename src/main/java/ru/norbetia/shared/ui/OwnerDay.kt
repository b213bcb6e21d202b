/*
 * Holds one day's figures for a date: session count, adherence score and flag count.
 */
package ru.norbetia.shared.ui

data class OwnerDay(val date: String, val sessions: Int, val adherence: Double, val flags: Int)

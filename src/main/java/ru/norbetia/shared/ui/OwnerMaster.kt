/*
 * Holds one master's figures at a location: sessions, adherence, rebook rate and flag count.
 */
package ru.norbetia.shared.ui

data class OwnerMaster(val name: String, val sessions: Int, val adherence: Double, val rebookRate: Double, val flags: Int, val location: String)

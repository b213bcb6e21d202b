/*
 * Bundles the owner report for one date and location: totals, per-master rows, missed-moment and
 * upsell counts, and per-day entries.
 */
package ru.norbetia.shared.ui

/**
 * deltaWeek is the only nullable field, so every other figure must be supplied when building it.
 */
data class OwnerSummary(
    val date: String,
    val shop: String,
    val loc: String,
    val locName: String,
    val locations: List<OwnerLoc>,
    val sessions: Int,
    val adherence: Double,
    val rebookRate: Double,
    val flags: Int,
    val flagged: List<String>,
    val deltaWeek: Double?,
    val masters: List<OwnerMaster>,
    val missedMoments: Int,
    val missedMoney: Int,
    val upsellSignals: Int,
    val upsellHandled: Int,
    val upsellBought: Int,
    val upsellDeclined: Int,
    val upsellPending: Int,
    val upsellConversion: Double,
    val days: List<OwnerDay>,
)

/*
 * Holds stats totals; a missing field is zero, except limit, which is 3000.0.
 */
package com.selravik.dostavka.courier

data class StatsResponse(
    val earned: Double = 0.0,
    val debt: Double = 0.0,
    val fines: Double = 0.0,
    val net: Double = 0.0,
    val limit: Double = 3000.0,
)

/*
 * Holds one labelled amount, with an empty label and zero amount by default.
 */
package com.selravik.dostavka.courier

data class PriceBreakdownItem(
    val label: String = "",
    val amount: Double = 0.0,
)

/*
 * Formats the same way as PriceBreakdownLabel, so an amount of 99.9 shows as 99.
 */
package com.selravik.dostavka.courier

object PriceBreakdownPreviewLabel : (PriceBreakdownItem) -> CharSequence {
    override fun invoke(it: PriceBreakdownItem) = "${it.label} ${it.amount.toInt()}\u20bd"
}

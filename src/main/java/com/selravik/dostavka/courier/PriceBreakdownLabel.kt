/*
 * Formats a breakdown item as its label plus its amount truncated to an integer.
 */
package com.selravik.dostavka.courier

object PriceBreakdownLabel : (PriceBreakdownItem) -> CharSequence {
    override fun invoke(it: PriceBreakdownItem) = "${it.label} ${it.amount.toInt()}\u20bd"
}

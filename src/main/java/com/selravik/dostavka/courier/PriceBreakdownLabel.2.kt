package com.selravik.dostavka.courier

/**
 * toInt truncates the fraction, so an amount of 149.9 shows as "149₽".
 */
private fun PriceBreakdownLabel(item: PriceBreakdownItem) =
  "${item.label} ${item.amount.toInt()}\u20bd"

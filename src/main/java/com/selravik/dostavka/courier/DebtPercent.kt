/*
 * Supplies the stored debt percentage as a Float, converting it on each call.
 */
package com.selravik.dostavka.courier

internal class DebtPercent(private val debtPct: Double) : () -> Float {
    override fun invoke(): Float = debtPct.toFloat()
}

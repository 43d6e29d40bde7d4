/*
 * One fine record; defaults fill any absent field, and the status starts as active.
 */
package com.selravik.dostavka.courier

data class FineItem(
    val id: Int = 0,
    val amount: Double = 0.0,
    val reason: String = "",
    val created_at: String = "",
    val order_id: Int = 0,
    val status: String = "active",
    val paid_at: String = ""
)

/*
 * Wraps a fines list, which is null when absent, with a total defaulting to zero.
 */
package com.selravik.dostavka.courier

data class FinesResponse(
    val fines: List<FineItem>? = null,
    val total: Double = 0.0
)

/*
 * Carries a count, plus optional zone names mapped to integers and an optional reasons list.
 */
package com.selravik.dostavka.courier

data class HiddenInfo(
    val count: Int = 0,
    val zones: Map<String, Int>? = null,
    val reasons: List<String>? = null
)

/*
 * Holds one perk as a name, an icon string and a price.
 */
package com.selravik.dostavka.courier

data class PerkItem(
    val name: String = "",
    val icon: String = "",
    val price: Double = 0.0,
)

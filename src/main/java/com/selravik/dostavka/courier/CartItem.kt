/*
 * One cart line; Gson reads menu_item_id into itemId, quantity defaults to one.
 */
package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName

data class CartItem(
    @SerializedName("menu_item_id") val itemId: Int = 0,
    val name: String = "",
    val price: Double = 0.0,
    val quantity: Int = 1,
)

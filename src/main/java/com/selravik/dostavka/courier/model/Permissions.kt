/*
 * Lists six Gson-mapped flags for what a courier may do: accept, decline, photo, chat, and view
 * finance or history.
 */
package com.selravik.dostavka.courier.model

import com.google.gson.annotations.SerializedName

/**
 * Each flag defaults to true, so an omitted key permits that action.
 */
data class Permissions(
    @SerializedName("can_accept")        val canAccept: Boolean = true,
    @SerializedName("can_decline")       val canDecline: Boolean = true,
    @SerializedName("can_photo")         val canPhoto: Boolean = true,
    @SerializedName("can_chat")          val canChat: Boolean = true,
    @SerializedName("can_view_finance")  val canViewFinance: Boolean = true,
    @SerializedName("can_view_history")  val canViewHistory: Boolean = true
)

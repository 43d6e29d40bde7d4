/*
 * Version listing: apps maps keys to CdnAppVersion entries, possibly null.
 */
package com.selravik.dostavka.courier

data class CdnVersionResponse(
    val updated: String = "",
    val apps: Map<String, CdnAppVersion>? = null
)

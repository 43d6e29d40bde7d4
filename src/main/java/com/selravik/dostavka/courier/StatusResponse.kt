/*
 * Holds a success flag plus error and message texts, all empty by default.
 */
package com.selravik.dostavka.courier

data class StatusResponse(val success: Boolean = false, val error: String = "", val message: String = "")

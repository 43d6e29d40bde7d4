/*
 * Wraps a success flag and an optional courier profile, which defaults to null.
 */
package com.selravik.dostavka.courier

data class ProfileResponse(val success: Boolean = false, val courier: CourierProfile? = null)

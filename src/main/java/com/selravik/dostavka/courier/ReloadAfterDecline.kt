/*
 * Runs the given reload callback once, on the calling thread.
 */
package com.selravik.dostavka.courier

fun reloadAfterDecline(reload: () -> Unit) = reload()

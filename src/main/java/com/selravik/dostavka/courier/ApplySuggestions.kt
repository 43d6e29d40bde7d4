/*
 * Hands the suggestion list to the given setter unchanged.
 */
package com.selravik.dostavka.courier

fun applySuggestions(setter: (List<String>) -> Unit, s: List<String>) = setter(s)

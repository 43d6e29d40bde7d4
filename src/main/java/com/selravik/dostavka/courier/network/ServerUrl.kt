package com.selravik.dostavka.courier.network

/**
 * With the JVM property courier.server set (e.g. http://127.0.0.1:8080), the scheme and host of url
 * are replaced by it, so every server the app names points at that one; unset, url stays as written.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("courier.server")?.trimEnd('/') ?: return url
    return server + url.substringAfter("://").let { rest -> rest.substring(rest.indexOf('/').takeIf { it >= 0 } ?: rest.length) }
}

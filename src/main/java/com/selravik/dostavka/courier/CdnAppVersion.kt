/*
 * One app's version entry; absent fields stay null or zero.
 */
package com.selravik.dostavka.courier

data class CdnAppVersion(
    val version: String? = null,
    val versionCode: Int = 0,
    val url: String? = null,
    val size: Long = 0
)

package com.eltetor.mobileAdsSdk.internal

/**
 * The HTTP timeouts in ms, which the init answer sets, and how long an ad may take to load.
 */
object Timeouts {
    const val loadTimeoutMillis = 30000

    var connectTimeoutMillis = 15000
        private set
    var readTimeoutMillis = 15000
        private set
    var writeTimeoutMillis = 15000
        private set

    fun setConnectTimeout(millis: Int) {
        connectTimeoutMillis = millis
    }

    fun setReadTimeout(millis: Int) {
        readTimeoutMillis = millis
    }

    fun setWriteTimeout(millis: Int) {
        writeTimeoutMillis = millis
    }
}

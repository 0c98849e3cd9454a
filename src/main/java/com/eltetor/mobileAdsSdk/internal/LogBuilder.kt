package com.eltetor.mobileAdsSdk.internal

/**
 * Builds a log line: LogBuilder.start(text).append(x).toString().
 */
class LogBuilder private constructor() {
    private val text = StringBuilder()

    fun append(value: Any?): LogBuilder = apply { text.append(value) }

    override fun toString(): String = text.toString()

    companion object {
        fun start(text: String): LogBuilder = LogBuilder().append(text)
    }
}

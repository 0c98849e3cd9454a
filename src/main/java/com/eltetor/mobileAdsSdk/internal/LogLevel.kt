package com.eltetor.mobileAdsSdk.internal

import android.util.Log

/**
 * The least level that reaches Datadog, as the init answer names it, with its Android log priority.
 */
enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}

package com.eltetor.mobileAdsSdk.utils

import android.util.Log
import com.datadog.android.Datadog
import com.datadog.android.log.Logger
import com.eltetor.mobileAdsSdk.internal.LogLevel

/**
 * The library's log: logcat from the logcat level up (INFO at start), and, once initialize has made
 * the Datadog logger, Datadog from the level that the init answer gives (INFO at start).
 */
object BMALog {
    private var bmaLogLevel = Log.INFO
    private var dataDogLogLevel = LogLevel.INFO
    private var ddLogger: Logger? = null

    fun setBMALogLevel(priority: Int) {
        bmaLogLevel = priority
    }

    fun setDataDogLogLevel(level: LogLevel) {
        dataDogLogLevel = level
    }

    /**
     * Makes the Datadog logger under the given service name, where Datadog is initialized.
     */
    fun initializeDDLogger(serviceName: String) {
        if (Datadog.isInitialized()) {
            ddLogger = Logger.Builder().setServiceName(serviceName).build()
        }
    }

    fun d(tag: String, message: String, subTag: String? = null, throwable: Throwable? = null) =
        log(Log.DEBUG, tag, message, subTag, throwable)

    fun i(tag: String, message: String, subTag: String? = null, throwable: Throwable? = null) =
        log(Log.INFO, tag, message, subTag, throwable)

    fun w(tag: String, message: String, subTag: String? = null, throwable: Throwable? = null) =
        log(Log.WARN, tag, message, subTag, throwable)

    fun e(tag: String, message: String, subTag: String? = null, throwable: Throwable? = null) =
        log(Log.ERROR, tag, message, subTag, throwable)

    fun log(priority: Int, tag: String, message: String, subTag: String? = null, throwable: Throwable? = null) {
        val text = if (subTag == null) message else "[$subTag] $message"
        if (priority >= bmaLogLevel) {
            Log.println(priority, tag, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
        }
        if (priority >= dataDogLogLevel.priority) {
            ddLogger?.log(priority, text, throwable)
        }
    }
}

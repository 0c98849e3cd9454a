// Stand-in for the Datadog Android SDK's logger (see ../Datadog.kt): where Datadog would send an
// entry to its servers, this writes it to logcat under the logger's service name.
package com.datadog.android.log

import android.util.Log

class Logger private constructor(private val serviceName: String) {

    fun log(priority: Int, message: String, throwable: Throwable? = null) {
        val entry = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, serviceName, entry)
    }

    class Builder {
        private var serviceName = ""

        fun setServiceName(serviceName: String) = apply { this.serviceName = serviceName }

        fun build() = Logger(serviceName)
    }
}

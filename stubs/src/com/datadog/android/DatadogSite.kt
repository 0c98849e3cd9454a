// Stand-in for the Datadog Android SDK's site choice (see Datadog.kt).
package com.datadog.android

enum class DatadogSite {
    EU1
}

// Stand-in for the Datadog Android SDK's tracking consent (see ../Datadog.kt).
package com.datadog.android.privacy

enum class TrackingConsent {
    GRANTED
}

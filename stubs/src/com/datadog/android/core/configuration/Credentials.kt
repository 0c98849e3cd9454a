// Stand-in for the Datadog Android SDK's credentials (see ../../Datadog.kt).
package com.datadog.android.core.configuration

class Credentials(
    val clientToken: String,
    val envName: String,
    val variant: String,
    val rumApplicationId: String?
)

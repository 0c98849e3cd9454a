package com.eltetor.mobileAdsSdk.internal

object HttpDefaults {
    val jsonHeaders = mapOf(
        "Content-Type" to "application/json",
        "Accept" to "application/json"
    )
}

package com.eltetor.mobileAdsSdk.internal

/**
 * Body of the ad server's init request.
 */
data class InitRequest(
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val packageName: String,
    val deviceInfo: DeviceInfo
)

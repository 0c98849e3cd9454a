package com.eltetor.mobileAdsSdk.internal

/**
 * Body of the ad server's VAST request.
 */
data class AdRequest(
    val adUnitId: String,
    val adapterVersion: String,
    val appVersion: String,
    val packageName: String,
    val deviceInfo: DeviceInfo
)

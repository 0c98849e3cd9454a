package com.eltetor.mobileAdsSdk.internal

/**
 * The device's data, sent as JSON inside the init and ad requests.
 */
data class DeviceInfo(
    val makeStr: String,
    val model: String,
    val os: String,
    val osVersion: String,
    val language: String,
    val carrier: String,
    val deviceId: String?,
    val advertisingId: String?,
    val advertisingIdAlt: String?,
    val screenWidth: Int,
    val screenHeight: Int
)

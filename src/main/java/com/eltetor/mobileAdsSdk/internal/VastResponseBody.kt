package com.eltetor.mobileAdsSdk.internal

/**
 * The ad server's answer to a VAST request: the URL of the ad's player page.
 */
data class VastResponseBody(val url: String?)

// Stand-in for Google Play services' AdvertisingIdClient, a device service that can't be had here:
// one random advertising id per process, tracking not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    private val processAdvertisingId = UUID.randomUUID().toString()

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context) = Info(processAdvertisingId, false)
}

package com.eltetor.mobileAdsSdk.internal

import android.content.Context
import com.eltetor.mobileAdsSdk.utils.BMALog
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdvertisingIdProvider {
    /**
     * The Google advertising id, or null where the user limits ad tracking or Play services fails.
     */
    fun getAdvertisingId(context: Context): String? = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        if (info.isLimitAdTrackingEnabled) null else info.id
    } catch (e: Exception) {
        BMALog.w("BMAS", "Couldn't get advertising id", null, e)
        null
    }
}

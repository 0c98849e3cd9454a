package com.eltetor.mobileAdsSdk.internal

import android.content.Context
import android.provider.Settings

object AdvertisingIdFetcher {
    /**
     * The advertising id that some devices keep in Settings.Secure, or null where there is none or
     * the user limits ad tracking.
     */
    fun fetchAdvertisingId(context: Context): String? {
        val resolver = context.contentResolver
        if (Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1) {
            return null
        }
        return Settings.Secure.getString(resolver, "advertising_id")
    }
}

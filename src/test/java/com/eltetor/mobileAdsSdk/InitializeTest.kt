package com.eltetor.mobileAdsSdk

import android.provider.Settings
import com.eltetor.adserver.AdServerStub
import com.eltetor.mobileAdsSdk.EltetorMobileAds.InitializationStatus
import com.eltetor.mobileAdsSdk.internal.AdvertisingIdFetcher
import com.eltetor.mobileAdsSdk.internal.Timeouts
import com.google.gson.JsonParser
import com.ironsource.adapters.custom.bidstackads.ADAPTER_NAME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializeTest {

    @Test
    fun initializeTakesTheServersTimeoutsAndSendsTheDevice() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-42")
        AdServerStub.connectTimeout = 4000
        AdServerStub.readTimeout = 5000
        AdServerStub.writeTimeout = 6000

        val heard = initializeSdk()

        assertEquals(listOf(InitializationStatus.INITIALIZING to null, InitializationStatus.INITIALIZED_SUCCESS to null), heard)
        assertTrue(EltetorMobileAds.initialized)
        assertEquals(listOf(4000, 5000, 6000), listOf(Timeouts.connectTimeoutMillis, Timeouts.readTimeoutMillis, Timeouts.writeTimeoutMillis))
        val request = JsonParser.parseString(AdServerStub.lastBodies[AdServerStub.INIT_PATH]).asJsonObject
        assertEquals(ADAPTER_NAME, request["adapterName"].asString)
        val deviceInfo = request["deviceInfo"].asJsonObject
        assertEquals("device-42", deviceInfo["deviceId"].asString)
        assertNotNull(deviceInfo["advertisingId"])
        assertTrue(deviceInfo["screenWidth"].asInt > 0)
    }

    @Test
    fun aBlankApiKeyFailsAndPutsTheDefaultsBack() {
        initializeSdk()
        val heard = initializeSdk(apiKey = " ")

        assertEquals(InitializationStatus.INITIALIZED_FAILURE, heard[1].first)
        assertTrue(heard[1].second!!.contains("401"))
        assertFalse(EltetorMobileAds.initialized)
        assertEquals(listOf(15000, 15000, 15000), listOf(Timeouts.connectTimeoutMillis, Timeouts.readTimeoutMillis, Timeouts.writeTimeoutMillis))
    }

    @Test
    fun theOtherAdvertisingIdIsWithheldWhereTrackingIsLimited() {
        val context = RuntimeEnvironment.getApplication()
        assertNull(AdvertisingIdFetcher.fetchAdvertisingId(context))
        Settings.Secure.putString(context.contentResolver, "advertising_id", "alt-id")
        assertEquals("alt-id", AdvertisingIdFetcher.fetchAdvertisingId(context))
        Settings.Secure.putInt(context.contentResolver, "limit_ad_tracking", 1)
        assertNull(AdvertisingIdFetcher.fetchAdvertisingId(context))
    }
}

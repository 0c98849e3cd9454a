package com.eltetor.mobileAdsSdk

import android.util.Log
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.privacy.TrackingConsent
import com.eltetor.adserver.AdServerStub
import com.eltetor.mobileAdsSdk.utils.BMALog
import com.ironsource.adapters.custom.bidstackads.ADAPTER_NAME
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DataDogTest {

    @Before
    fun startProvider() {
        Robolectric.setupContentProvider(DataDogProvider::class.java)
    }

    private fun messages(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }

    @Test
    fun theProviderInitializesDatadog() {
        assertEquals("android-mobile-ads-sdk", Datadog.credentials!!.envName)
        assertEquals(DatadogSite.EU1, Datadog.configuration!!.site)
        assertEquals(TrackingConsent.GRANTED, Datadog.trackingConsent)
        assertEquals(listOf(Log.INFO to "DataDog initialized"), messages("BMAS").filter { it.second == "DataDog initialized" })
    }

    @Test
    fun theInitAnswersLogLevelDecidesWhatReachesDatadog() {
        AdServerStub.logLevel = "WARN"
        try {
            initializeSdk()
            ShadowLog.clear()
            BMALog.i("Test", "an info entry")
            BMALog.w("Test", "a warning", "Sub")

            assertEquals(listOf(Log.WARN to "[Sub] a warning"), messages(ADAPTER_NAME))
        } finally {
            AdServerStub.logLevel = "INFO"
        }
    }

    @Test
    fun logcatTakesTheLogcatLevelUp() {
        ShadowLog.clear()
        BMALog.d("Test", "hidden")
        BMALog.log(5, "Test", "a warning by number")
        BMALog.setBMALogLevel(Log.DEBUG)
        BMALog.d("Test", "shown")
        BMALog.setBMALogLevel(Log.INFO)

        assertEquals(listOf(Log.WARN to "a warning by number", Log.DEBUG to "shown"), messages("Test"))
    }
}

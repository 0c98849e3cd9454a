package com.eltetor.mobileAdsSdk

import android.os.Looper
import com.eltetor.adserver.AdServerStub
import com.eltetor.mobileAdsSdk.internal.AdViewRegistry
import com.eltetor.mobileAdsSdk.internal.AdWebView
import com.eltetor.mobileAdsSdk.internal.Timeouts
import com.eltetor.mobileAdsSdk.player.PlayerJSInterface
import com.google.gson.JsonParser
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal fun webViewOf(ad: EltetorAd): AdWebView? = AdViewRegistry.webViews[ad.hashCode()]?.webView

/** The player page doesn't run here: the tests call its bridge as the player would. */
internal fun playerOf(ad: EltetorAd): PlayerJSInterface =
    shadowOf(webViewOf(ad)).getJavascriptInterface(AdWebView.JS_INTERFACE_NAME) as PlayerJSInterface

/** Loads a rewarded ad of a served ad unit up to the player's onAdLoaded. */
fun loadRewardedAd(listener: RecordingListener): EltetorRewardedAd {
    AdServerStub.adUnits += "rewarded-unit"
    val ad = EltetorRewardedAd("rewarded-unit", RuntimeEnvironment.getApplication())
    ad.setAdListener(listener)
    ad.loadAd()
    idleMainUntil("the ad's web view") { webViewOf(ad) != null }
    playerOf(ad).onAdLoaded()
    idleMainUntil("onAdLoaded") { listener.heard.isNotEmpty() }
    return ad
}

@RunWith(RobolectricTestRunner::class)
class LoadAdTest {
    private val listener = RecordingListener()

    @Before
    fun initialize() {
        initializeSdk()
    }

    @Test
    fun aRewardedAdLoadsWhenThePlayerHasLoadedIt() {
        val ad = loadRewardedAd(listener)

        assertEquals(listOf("loaded"), listener.heard)
        assertTrue(ad.isAvailable())
        val request = JsonParser.parseString(AdServerStub.lastBodies[AdServerStub.VAST_PATH]).asJsonObject
        assertEquals("rewarded-unit", request["adUnitId"].asString)
        val webView = webViewOf(ad)
        assertEquals("https://server.example/vast/rewarded-unit.xml", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun anAdUnitWithoutAdsFailsToLoad() {
        val ad = EltetorRewardedAd("unserved-unit", RuntimeEnvironment.getApplication())
        ad.setAdListener(listener)
        ad.loadAd()
        idleMainUntil("onAdLoadFailed") { listener.heard.isNotEmpty() }

        assertTrue(listener.heard.single().startsWith("load failed: No ads available. Response code: 204"))
        assertFalse(ad.isAvailable())
    }

    @Test
    fun anInterstitialAdFailsToLoadBeforeInitialize() {
        EltetorMobileAds.initialized = false
        var failure: String? = null
        val ad = EltetorInterstitialAd("interstitial-unit", RuntimeEnvironment.getApplication())
        ad.setAdListener(object : EltetorInterstitialAd.AdListener() {
            override fun onAdLoadFailed(adUnitId: String, error: String) { failure = error }
        })
        ad.loadAd()
        idleMainUntil("onAdLoadFailed") { failure != null }

        assertEquals("Sample SDK is not initialized. Cannot load interstitial ad.", failure)
    }

    @Test
    fun aPlayerThatNeverAnswersTimesOut() {
        AdServerStub.adUnits += "silent-unit"
        val ad = EltetorRewardedAd("silent-unit", RuntimeEnvironment.getApplication())
        ad.setAdListener(listener)
        ad.loadAd()
        idleMainUntil("the ad's web view") { webViewOf(ad) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Timeouts.loadTimeoutMillis.toLong()))

        assertEquals(listOf("load failed: Loading timed out after: ${Timeouts.loadTimeoutMillis}ms"), listener.heard)
        assertFalse(ad.isAvailable())
    }

    @Test
    fun playerEventsBeforeShowAdFailTheLoad() {
        val ad = loadRewardedAd(listener)
        playerOf(ad).onAdStarted()
        idleMainUntil("onAdLoadFailed") { listener.heard.size == 2 }

        assertEquals("load failed: " + EltetorAd.autoplayWarning("AdStarted"), listener.heard[1])
        assertFalse(ad.isAvailable())
    }
}

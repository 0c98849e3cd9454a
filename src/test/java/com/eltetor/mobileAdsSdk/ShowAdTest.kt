package com.eltetor.mobileAdsSdk

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import com.eltetor.adserver.AdServerStub
import com.eltetor.mobileAdsSdk.internal.AdWebView
import com.eltetor.mobileAdsSdk.player.PlayerJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private lateinit var ad: EltetorRewardedAd
    private lateinit var webView: AdWebView
    private lateinit var player: PlayerJSInterface

    @Before
    fun initialize() {
        initializeSdk()
    }

    /** Loads an ad, shows it, and builds the activity from the intent that showAd started. */
    private fun showAd(): EltetorFullscreenActivity {
        ad = loadRewardedAd(listener)
        webView = webViewOf(ad)!!
        player = playerOf(ad)
        ad.showAd()
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(EltetorFullscreenActivity::class.java, intent).setup().get()
        idleMainUntil("onAdOpened") { "opened" in listener.heard }
        return activity
    }

    @Test
    fun aShownAdReportsWhatThePlayerDoes() {
        val activity = showAd()
        assertSame(webView, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

        player.onAdStarted()
        player.onAdImpression()
        player.onAdVideoComplete()
        player.onPlayerUserClose()
        idleMainUntil("onAdClosed") { "closed" in listener.heard }

        assertEquals(listOf("loaded", "opened", "started", "impression", "video completed", "rewarded", "closed"), listener.heard)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aClickThroughOpensItsUrl() {
        showAd()
        player.onAdClickThru(" ")
        idleMainUntil("onAdClicked") { "clicked" in listener.heard }
        assertNull(shadowOf(app).nextStartedActivity)

        player.onAdClickThru("https://advertiser.example/offer")
        idleMainUntil("onAdClicked") { listener.heard.count { it == "clicked" } == 2 }

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://advertiser.example/offer"), opened.data)
    }

    @Test
    fun aPlayerErrorEndsTheShow() {
        val activity = showAd()
        player.onAdError("media failed", "")
        idleMainUntil("onAdShowFailed") { listener.heard.any { it.startsWith("show failed") } }

        assertEquals("show failed: Error message: media failed", listener.heard.last())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLoadThatFailsDuringTheShowLeavesTheShownAdAlone() {
        showAd()
        AdServerStub.adUnits -= "rewarded-unit"
        ad.loadAd()
        idleMainUntil("onAdLoadFailed") { listener.heard.any { it.startsWith("load failed") } }

        assertFalse(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun anAdThatIsNotLoadedFailsToShow() {
        val notLoaded = EltetorRewardedAd("rewarded-unit", app)
        notLoaded.setAdListener(listener)
        notLoaded.showAd()
        val intent = Intent(app, EltetorFullscreenActivity::class.java)
            .putExtra("AD_OBJECT_HASH_CODE", notLoaded.hashCode())
            .putExtra("AD_TYPE", "Rewarded")
        val activity = Robolectric.buildActivity(EltetorFullscreenActivity::class.java, intent).create().get()
        idleMainUntil("onAdShowFailed") { listener.heard.size == 2 }

        assertEquals(listOf("show failed: Ad was not loaded", "show failed: Cannot show rewarded ad, WebView is null"), listener.heard)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePlayerIsToldWhenSoundIsMuted() {
        val audioManager = app.getSystemService(AudioManager::class.java)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        showAd()
        assertEquals("javascript:SetMuted(true);", shadowOf(webView).lastLoadedUrl)

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        app.contentResolver.notifyChange(Settings.System.getUriFor("volume_music_speaker"), null)
        idleMainUntil("the player told") { shadowOf(webView).lastLoadedUrl == "javascript:SetMuted(false);" }
    }
}

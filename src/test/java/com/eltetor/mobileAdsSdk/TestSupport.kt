package com.eltetor.mobileAdsSdk

import android.os.Looper
import com.eltetor.adserver.AdServerStub
import com.eltetor.mobileAdsSdk.EltetorMobileAds.InitializationStatus
import com.ironsource.adapters.custom.bidstackads.ADAPTER_NAME
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun idleMainUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Initializes the SDK against the ad server stand-in; gives the statuses and messages heard. */
fun initializeSdk(apiKey: String = "test-api-key"): List<Pair<InitializationStatus, String?>> {
    AdServerStub.start()
    val heard = CopyOnWriteArrayList<Pair<InitializationStatus, String?>>()
    EltetorMobileAds.initialize(RuntimeEnvironment.getApplication(), apiKey, "2.0.0", ADAPTER_NAME) { status, message ->
        heard += status to message
    }
    idleMainUntil("the init answer") { heard.size == 2 }
    return heard
}

/** A rewarded ad's listener that writes down what it hears. */
class RecordingListener : EltetorRewardedAd.AdListener() {
    val heard = CopyOnWriteArrayList<String>()

    override fun onAdLoaded(adUnitId: String) { heard += "loaded" }
    override fun onAdLoadFailed(adUnitId: String, reason: String) { heard += "load failed: $reason" }
    override fun onAdShowFailed(adUnitId: String, reason: String) { heard += "show failed: $reason" }
    override fun onAdImpression(adUnitId: String) { heard += "impression" }
    override fun onAdStarted(adUnitId: String) { heard += "started" }
    override fun onAdClicked(adUnitId: String) { heard += "clicked" }
    override fun onAdOpened(adUnitId: String) { heard += "opened" }
    override fun onAdClosed(adUnitId: String) { heard += "closed" }
    override fun onUserRewarded(adUnitId: String) { heard += "rewarded" }
    override fun onAdVideoCompleted(adUnitId: String) { heard += "video completed" }
}

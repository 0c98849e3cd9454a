/*
 * Manages one full-screen video ad, rewarded or interstitial, for an ad unit. loadAd posts a
 * request off the main thread, builds an AdWebView from the returned VAST URL and stores it in
 * AdViewRegistry; showAd then starts EltetorFullscreenActivity to play it. Player events from
 * AdEventDispatcher.playerEventBus go through handleStateChange, which updates four flags
 * (loading, loaded, showing, started) and emits AdEvents on AdEvents.adEventBus.
 * handleListenerEvent logs each AdEvent and calls the BaseAdListener given to setAdListener. Both
 * buses, the registry and the activity intent use this object's hashCode as the key, and a load
 * must reach PLAYER_READY before showAd can succeed.
 */
package com.eltetor.mobileAdsSdk

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Observer
import com.eltetor.mobileAdsSdk.internal.AdEvent
import com.eltetor.mobileAdsSdk.internal.AdEventDispatcher
import com.eltetor.mobileAdsSdk.internal.AdEvents
import com.eltetor.mobileAdsSdk.internal.AdRequest
import com.eltetor.mobileAdsSdk.internal.AdViewRegistry
import com.eltetor.mobileAdsSdk.internal.AdWebView
import com.eltetor.mobileAdsSdk.internal.HttpDefaults
import com.eltetor.mobileAdsSdk.internal.PlayerEvent
import com.eltetor.mobileAdsSdk.internal.Timeouts
import com.eltetor.mobileAdsSdk.internal.VastResponseBody
import com.eltetor.mobileAdsSdk.player.PlayerJSInterface
import com.eltetor.mobileAdsSdk.utils.BMALog
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * context is used both to build the AdWebView and to start the full-screen activity, and it is
 * held for the life of the ad.
 */
open class EltetorAd(private val adUnitId: String,
                      private val context: Context,
                      private val isRewarded: Boolean) {

    /**
     * Used in log lines and passed to the full-screen activity as the AD_TYPE extra.
     */
    private val adType: String = if (isRewarded) "Rewarded" else "Interstitial"
    private val unitLabel = "(UnitID: $adUnitId)"
    /**
     * loading is true from loadAd until PLAYER_READY or a load failure, and the guard at the top
     * of loadAd rejects a second load in between.
     */
    private var loading = false
    /**
     * loaded is set only by PLAYER_READY and cleared by showAd and notifyLoadFailed, so
     * isAvailable reports an ad that is ready and not yet shown.
     */
    private var loaded = false
    /**
     * showing and started are set by showAd and AD_STARTED; if a player event that needs them
     * arrives while not showing, it is treated as background autoplay and fails the load.
     */
    private var showing = false
    private var started = false

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so removeCallbacks can cancel exactly this task; it fails
     * the load when no PLAYER_READY arrives within Timeouts.loadTimeoutMillis.
     */
    private val timeoutTask = Runnable {
        notifyLoadFailed("Loading timed out after: ${Timeouts.loadTimeoutMillis}ms")
    }

    /**
     * This observer gets player events only for the key it is registered under in init, which is
     * this object's hashCode, the same value handed to PlayerJSInterface and AdWebView.
     */
    private val stateObserver = Observer<PlayerEvent> { playerEvent ->
        handleStateChange(this, playerEvent)
    }
    /**
     * Kept so setAdListener can replace the previous listener and finalize can unregister it; it
     * is null until a listener is set.
     */
    private var adEventObserver: Observer<AdEvent>? = null

    init {
        AdEventDispatcher.playerEventBus.observe(hashCode(), stateObserver)
    }

    /**
     * Unregisters both bus observers and destroys any web view still cached under this ad's key,
     * undoing what init, setAdListener and loadAd registered.
     */
    fun finalize() {
        BMALog.d("BMAS", "finalize() adUnitId: $adUnitId HashCode: ${hashCode()}")
        AdEventDispatcher.playerEventBus.removeObserver(hashCode(), stateObserver)
        adEventObserver?.let { observer ->
            AdEvents.adEventBus.removeObserver(hashCode(), observer)
        }
        AdViewRegistry.remove(hashCode())?.let { webView ->
            webView.destroy()
        }
    }

    fun isAvailable(): Boolean {
        return loaded
    }

    fun loadAd() {
        BMALog.d("BMAS", "loadAd() adUnitId: $adUnitId HashCode: ${hashCode()}")
        if (loading) {
            BMALog.i("BMAS", "$unitLabel $adType ad is already loading")
            return
        }

        // Set before the checks below so that every early failure goes through notifyLoadFailed,
        // which clears it again.
        loading = true

        // These two checks fail synchronously, before any timeout is posted, and report at INFO.
        if (!EltetorMobileAds.initialized) {
            notifyLoadFailed("Sample SDK is not initialized. Cannot load ${adType.lowercase(Locale.getDefault())} ad.", Log.INFO)
            return
        }

        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            notifyLoadFailed("Android API $sdkInt is not supported. Minimum supported API level is 21", Log.INFO)
            return
        }

        // Any earlier timeout is cancelled first so at most one is pending; for example, with a
        // 10000 ms timeout, a reload after a finished load gets a fresh 10000 ms window.
        mainHandler.removeCallbacks(timeoutTask)
        mainHandler.postDelayed(timeoutTask, Timeouts.loadTimeoutMillis.toLong())
        BMALog.i("BMAS", "$unitLabel Loading ${adType.lowercase(Locale.getDefault())} ad")
        // These non-null assertions run before the coroutine starts, so a missing value throws
        // from loadAd itself and is not caught and reported below.
        val adapterVersion = EltetorMobileAds.adapterVersion!!
        val appVersion = EltetorMobileAds.getAppVersion(context)
        val packageName = EltetorMobileAds.packageName!!
        val deviceInfo = EltetorMobileAds.deviceInfo!!
        val adRequest = AdRequest(adUnitId, adapterVersion, appVersion, packageName, deviceInfo)

        // Only the request runs off the main thread; the load flags, the events and the web view
        // stay on Dispatchers.Main, as Android requires for WebView.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val httpResponse = withContext(Dispatchers.IO) {
                    EltetorMobileAds.httpClient.post(
                        url = "https://server.example/vast/ad",
                        body = adRequest,
                        headers = HttpDefaults.jsonHeaders
                    )
                }
                // Success here only means a web view was created; the ad counts as loaded when
                // that player later reports PLAYER_READY. A 200 whose body or url is null is a
                // load failure.
                if (httpResponse.statusCode == 200) {
                    val vastResponse = httpResponse.value
                    val vastUrl = vastResponse?.url
                    if (vastUrl == null) {
                        notifyLoadFailed("VAST URL is null", Log.ERROR)
                    } else {
                        BMALog.i("BMAS", "$unitLabel $adType ad VAST URL request succeed")
                        val webView = AdWebView(context, PlayerJSInterface(this@EltetorAd.hashCode()), vastUrl, isRewarded, this@EltetorAd.hashCode())
                        BMALog.d("BMAS", "cached webView ${this@EltetorAd.hashCode()}", "WebViewCacheService")
                        // Stale entries are pruned before the new web view is stored under
                        // this ad's key; a web view from an earlier load that was never shown
                        // is destroyed.
                        AdViewRegistry.removeStaleEntries()
                        // The entry holds the ad only through a WeakReference, so the registry
                        // does not by itself keep this ad reachable.
                        AdViewRegistry.webViews.put(
                            this@EltetorAd.hashCode(),
                            AdViewRegistry.CachedWebView(webView, WeakReference(this@EltetorAd))
                        )?.webView?.destroy()
                    }
                } else if (httpResponse.statusCode == 204) {
                    notifyLoadFailed(
                        "No ads available. Response code: ${httpResponse.statusCode}; Message: ${httpResponse.message}",
                        Log.INFO
                    )
                } else {
                    val errorMessage = "Response code: ${httpResponse.statusCode}; Message: ${httpResponse.message}"
                    // The hundreds digit picks the log level: 404 gives 4 and 500 gives 5, both
                    // WARN; 201 or 302 give 2 or 3 and stay INFO; a code below 100 gives 0 and is
                    // also WARN.
                    if (httpResponse.statusCode / 100 < 1 || httpResponse.statusCode / 100 > 3) {
                        notifyLoadFailed(errorMessage, Log.WARN)
                    } else {
                        notifyLoadFailed(errorMessage, Log.INFO)
                    }

                }
            } catch (e: Throwable) {
                // An exception occurred
                notifyLoadFailed("Error message: ${e.message}", Log.ERROR)
            }
        }
    }

    fun setAdListener(listener: BaseAdListener) {
        // Each ad keeps only one listener: the previous wrapper is unregistered before the new one
        // is observed under the same hashCode key.
        adEventObserver?.let { AdEvents.adEventBus.removeObserver(hashCode(), it) }
        val internalAdListener  = Observer<AdEvent> { adEvent ->
            handleListenerEvent(this, listener, adEvent)
        }
        adEventObserver = internalAdListener
        AdEvents.adEventBus.observe(hashCode(), internalAdListener)
    }

    fun showAd() {
        BMALog.d("BMAS", "showAd() adUnitId: $adUnitId HashCode: ${hashCode()}")
        // Clearing loaded first means each load allows a single show; a second showAd without a
        // new load reports AD_SHOW_FAILED.
        if (loaded) {
            loaded = false
            BMALog.i("BMAS", "$unitLabel $adType ad available. Attempting to show ad")
            showing = true
            BMALog.i("BMAS", "$unitLabel Showing $adType ad")
            // The hash code passed here is the key under which loadAd cached the web view in
            // AdViewRegistry and under which player events are routed.
            val streamActivityIntent = Intent(context, EltetorFullscreenActivity::class.java).apply {
                putExtra("AD_OBJECT_HASH_CODE", this@EltetorAd.hashCode())
                putExtra("AD_TYPE", adType)
            }
            context.startActivity(streamActivityIntent)
        } else {
            notifyShowFailed("Ad was not loaded")
        }
    }

    /**
     * Defaults to Log.INFO. It cancels the timeout and drops any cached web view, so a PLAYER_READY
     * that arrives later is ignored because loading is false.
     */
    fun notifyLoadFailed(errorMessage: String, errorCode: Int = Log.INFO) {
        mainHandler.removeCallbacks(timeoutTask)
        loading = false
        loaded = false
        AdViewRegistry.remove(hashCode())?.let { webView ->
            webView.destroy()
        }
        // Emitting under this ad's hashCode sends the failure only to the listener set on this
        // instance.
        AdEvents.adEventBus.emit(hashCode(), AdEvent(AdEvent.AdEventType.AD_LOAD_FAILED, errorMessage, errorCode))
    }

    /**
     * Clears showing and started so later player events for this ad are treated as unexpected;
     * handleListenerEvent clears them again when it receives the event.
     */
    fun notifyShowFailed(errorMessage: String) {
        showing = false
        started = false
        AdEvents.adEventBus.emit(hashCode(), AdEvent(AdEvent.AdEventType.AD_SHOW_FAILED, errorMessage))
    }

    companion object {
        /**
         * Builds the message used when the player reports a start, click, impression or stop while
         * the ad is not being shown.
         */
        fun autoplayWarning(eventName: String): String =
            "Ad started autoplaying in the background (received $eventName event), " +
            "killing the ad"

        /**
         * Maps player events to AdEvents and uses the flags to decide whether each event is
         * expected: PLAYER_READY counts only while loading, and start, click, impression and stop
         * count only while showing. Otherwise the load is failed with the autoplay warning.
         */
        private fun handleStateChange(eltetorAd: EltetorAd, playerEvent: PlayerEvent) {
            when (playerEvent.type) {
                PlayerEvent.PlayerEventType.PLAYER_READY -> {
                    if (eltetorAd.loading) {
                        eltetorAd.loaded = true
                        eltetorAd.loading = false
                        // Cancelling the timeout here stops the pending Runnable from failing an
                        // ad that did load in time.
                        eltetorAd.mainHandler.removeCallbacks(eltetorAd.timeoutTask)
                        AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_LOADED))
                    }
                }
                PlayerEvent.PlayerEventType.AD_STARTED -> {
                    if (eltetorAd.showing) {
                        eltetorAd.started = true
                        AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_STARTED))
                    } else {
                        eltetorAd.notifyLoadFailed(autoplayWarning("AdStarted"), Log.ERROR)
                    }
                }
                // Forwarded without checking showing, unlike AD_STARTED.
                PlayerEvent.PlayerEventType.AD_VIDEO_START -> {
                    AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_VIDEO_STARTED))
                }
                PlayerEvent.PlayerEventType.AD_CLICK_THRU -> {
                    if (eltetorAd.showing) {
                        AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_CLICKED))
                    } else {
                        eltetorAd.notifyLoadFailed(autoplayWarning("AdClickThru"), Log.ERROR)
                    }
                }
                // A user close resets both show flags in every case, so the same ad object can be
                // loaded and shown again.
                PlayerEvent.PlayerEventType.PLAYER_USER_CLOSE -> {
                    eltetorAd.showing = false
                    eltetorAd.started = false
                    AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_CLOSED))
                }
                PlayerEvent.PlayerEventType.AD_IMPRESSION -> {
                    if (eltetorAd.showing) {
                        AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_IMPRESSION))
                    } else {
                        eltetorAd.notifyLoadFailed(autoplayWarning("AdImpression"), Log.ERROR)
                    }
                }
                PlayerEvent.PlayerEventType.AD_VIDEO_COMPLETE -> {
                    // Completion always emits both events; handleListenerEvent passes the reward
                    // only to a EltetorRewardedAd.AdListener.
                    AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_VIDEO_COMPLETED))
                    AdEvents.adEventBus.emit(eltetorAd.hashCode(), AdEvent(AdEvent.AdEventType.AD_USER_REWARDED))
                }
                PlayerEvent.PlayerEventType.AD_STOPPED -> {
                    if (eltetorAd.showing) {
                        // A stop after a start emits nothing here; the close is reported through
                        // PLAYER_USER_CLOSE.
                        if (!eltetorAd.started) {
                            eltetorAd.notifyShowFailed("Ad stopped without emitting AdStarted event")
                        }
                    } else {
                        eltetorAd.notifyLoadFailed(autoplayWarning("AdStarted"), Log.ERROR)
                    }
                }
                // Both checks run, so an error while loading and showing emits both a load failure
                // and a show failure; if neither flag is set, the error is dropped.
                PlayerEvent.PlayerEventType.AD_ERROR -> {
                    if (eltetorAd.loading) {
                        eltetorAd.notifyLoadFailed("Error message: ${playerEvent.message}", Log.ERROR)
                    }
                    if (eltetorAd.showing) {
                        eltetorAd.notifyShowFailed("Error message: ${playerEvent.message}")
                    }
                }
                else -> {
                    // Other player events are ignored
                }
            }
        }

        /**
         * Runs for each AdEvent on this ad's key, logs it with the ad's label and forwards it to
         * the listener captured by setAdListener; types with no case fall into the empty else.
         */
        private fun handleListenerEvent(eltetorAd: EltetorAd, adListener: BaseAdListener, adEvent: AdEvent) {
            when (adEvent.type) {
                AdEvent.AdEventType.AD_LOAD_FAILED -> {
                    // Load failures are logged at the level carried in errorCode, so a 204 no-fill
                    // logs as INFO while a caught exception logs as ERROR.
                    BMALog.log(adEvent.errorCode, "BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad load failed. ${adEvent.message}")
                    adListener.onAdLoadFailed(eltetorAd.adUnitId, adEvent.message)
                }
                AdEvent.AdEventType.AD_LOADED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad loaded")
                    adListener.onAdLoaded(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_STARTED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad started")
                    adListener.onAdStarted(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_IMPRESSION -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad impression")
                    adListener.onAdImpression(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_VIDEO_STARTED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad video started")
                    adListener.onAdVideoStarted(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_VIDEO_COMPLETED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad video completed")
                    adListener.onAdVideoCompleted(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_USER_REWARDED -> {
                    // onUserRewarded is not part of BaseAdListener, so the type check is needed to
                    // make the call; no log line is written for other listeners.
                    if (adListener is EltetorRewardedAd.AdListener) {
                        BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad user rewarded")
                        adListener.onUserRewarded(eltetorAd.adUnitId)
                    }
                }
                AdEvent.AdEventType.AD_CLICKED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad clicked")
                    adListener.onAdClicked(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_OPENED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad opened")
                    adListener.onAdOpened(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_CLOSED -> {
                    BMALog.i("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad closed")
                    adListener.onAdClosed(eltetorAd.adUnitId)
                }
                AdEvent.AdEventType.AD_SHOW_FAILED -> {
                    // Flags are reset here as well as in notifyShowFailed, so an AD_SHOW_FAILED
                    // emitted on this key by any path still takes the ad out of the showing state.
                    eltetorAd.showing = false
                    eltetorAd.started = false
                    BMALog.e("BMAS", "${eltetorAd.unitLabel} ${eltetorAd.adType} ad show failed. ${adEvent.message}")
                    adListener.onAdShowFailed(eltetorAd.adUnitId, adEvent.message)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Callbacks get the ad unit id, not the EltetorAd, so several ads can share one listener.
     */
    interface BaseAdListener {
        /**
         * message is the text built by callers of notifyLoadFailed, such as the HTTP status line
         * or the autoplay warning.
         */
        fun onAdLoadFailed(adUnitId: String, message: String)
        fun onAdLoaded(adUnitId: String)
        fun onAdStarted(adUnitId: String)
        fun onAdImpression(adUnitId: String)
        fun onAdVideoStarted(adUnitId: String)
        fun onAdVideoCompleted(adUnitId: String)
        fun onAdClicked(adUnitId: String)
        fun onAdOpened(adUnitId: String)
        fun onAdClosed(adUnitId: String)
        /**
         * message comes from notifyShowFailed, for example "Ad was not loaded" when showAd runs
         * with no loaded ad.
         */
        fun onAdShowFailed(adUnitId: String, message: String)
    }
}

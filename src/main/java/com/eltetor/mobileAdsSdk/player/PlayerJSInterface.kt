package com.eltetor.mobileAdsSdk.player

import android.webkit.JavascriptInterface
import com.eltetor.mobileAdsSdk.internal.AdEventDispatcher
import com.eltetor.mobileAdsSdk.internal.PlayerEvent
import com.eltetor.mobileAdsSdk.utils.BMALog

/**
 * This class handles all communication between the player and BMAS.
 *
 * [JavascriptInterface] won't be able to work without the player.
 */
internal class PlayerJSInterface(private val subjectId: Int) {

    /**
     * Each instance is bound to the single subjectId given at construction, and every event it
     * sends is tagged with that id.
     */
    init {
        BMALog.d("BMAS", "Initialize ad Player JS Interface. Listening for Player Events")
    }

    /**
     * Operation to call when the player has loaded an ad.
     *
     * This is exposed as a [JavascriptInterface] to our player.
     *
     * Current behaviour:
     * - Report that the ad is loaded.
     */
    @JavascriptInterface
    fun onAdLoaded() {
        // WebView calls @JavascriptInterface methods on its own background thread, not the main
        // thread. Each handler in this class catches Exception, so a failure in logging or
        // dispatch is logged as a warning instead of propagating back through the bridge.
        try {
            BMALog.d("BMAS", "AdLoaded", "Player Events")
            // For this and the other argument-less callbacks, the event type carries the whole
            // signal and the payload is null.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.PLAYER_READY, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdLoaded", throwable = error)
        }
    }

    /**
     * Operation to call when the player ad gets clicked.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when an ad gets clicked.
     *
     * Current behaviour:
     * - Report a click to this ad.
     *
     * @param url the click-through url reported by the player.
     */
    @JavascriptInterface
    fun onAdClickThru(url: String?) {
        try {
            BMALog.d("BMAS", "AdClickThru($url)", "Player Events")
            // url is nullable and is forwarded unchanged as the payload, so subscribers can
            // receive a click with a null url.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_CLICK_THRU, url)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdClickThru", throwable = error)
        }
    }

    /**
     * Operation to call when the player reports an ad error.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when an ad fails.
     *
     * Current behaviour:
     * - Report the ad error.
     *
     * @param message The error message.
     * @param stackTrace The stack trace of the error.
     */
    @JavascriptInterface
    fun onAdError(message: String, stackTrace: String) {
        try {
            BMALog.d("BMAS", "AdError: $message; StackTrace:\n $stackTrace", "Player Events")
            // Only message becomes the payload. stackTrace goes to the debug log and is not
            // dispatched.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_ERROR, message)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdError", throwable = error)
        }
    }

    /**
     * Operation to call when player starts playing an ad.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when an ad gets started.
     *
     * Current behaviour:
     * - Report started ad.
     */
    @JavascriptInterface
    fun onAdStarted() {
        try {
            BMALog.d("BMAS", "AdStarted", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_STARTED, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdStarted", throwable = error)
        }
    }

    /**
     * Operation to call when the player is done playing the ad.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when an ad gets completed.
     *
     * Current behaviour:
     * - Report completed ad.
     */
    @JavascriptInterface
    fun onAllAdsCompleted() {
        try {
            BMALog.d("BMAS", "AllAdsCompleted", "Player Events")
            // This sends ALL_ADS_COMPLETED, a different event type from the AD_VIDEO_COMPLETE sent
            // by onAdVideoComplete, so subscribers see the two separately.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.ALL_ADS_COMPLETED, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAllAdsCompleted", throwable = error)
        }
    }

    /**
     * Operation to call when the player ads manager gets loaded.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when an ad manager gets loaded.
     *
     * Current behaviour:
     * - Report that the player ads manager is loaded.
     */
    @JavascriptInterface
    fun onAdsManagerLoaded() {
        try {
            BMALog.d("BMAS", "AdsManagerLoaded", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.ADS_MANAGER_LOADED, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdsManagerLoaded", throwable = error)
        }
    }

    /**
     * Operation to call when the user interacts to close the player.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we would like to make
     * a change in the player when the player gets closed by user interaction.
     *
     * Current behaviour:
     * - Report that the user interacted to close the player.
     */
    @JavascriptInterface
    fun onPlayerUserClose() {
        try {
            BMALog.d("BMAS", "PlayerUserClose", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.PLAYER_USER_CLOSE, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onPlayerUserClose", throwable = error)
        }
    }

    // Video events. Forward these events to the SDK.

    /**
     * Operation to call when the video gets completed.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a video that completes.
     *
     * Current behaviour:
     * - Report that the player got completed.
     */
    @JavascriptInterface
    fun onAdVideoComplete() {
        try {
            BMALog.d("BMAS", "AdVideoComplete", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_VIDEO_COMPLETE, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdVideoComplete", throwable = error)
        }
    }

    /**
     * Operation to call when the video first quartile.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a video reached the first quartile.
     *
     * Current behaviour:
     * - Report that the player reached first quartile.
     */
    @JavascriptInterface
    fun onAdVideoFirstQuartile() {
        try {
            BMALog.d("BMAS", "AdVideoFirstQuartile", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_VIDEO_FIRST_QUARTILE, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdVideoFirstQuartile", throwable = error)
        }
    }

    /**
     * Operation to call when the video midpoint.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a video reached the midpoint.
     *
     * Current behaviour:
     * - Report that the player reached midpoint.
     */
    @JavascriptInterface
    fun onAdVideoMidpoint() {
        try {
            BMALog.d("BMAS", "AdVideoMidpoint", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_VIDEO_MIDPOINT, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdVideoMidpoint", throwable = error)
        }
    }

    /**
     * Operation to call when the video resumes.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a video that resumes.
     *
     * Current behaviour:
     * - Report that the player resumes playing.
     */
    @JavascriptInterface
    fun onAdPlaying() {
        try {
            BMALog.d("BMAS", "onAdPlaying", "Player Events")
            // AD_PLAYING is a separate event type from the AD_STARTED sent by onAdStarted.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_PLAYING, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdPlaying", throwable = error)
        }
    }

    /**
     * Operation to call when the video ads paused.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a ad that got paused.
     *
     * Current behaviour:
     * - Report that the player got paused.
     */
    @JavascriptInterface
    fun onAdPaused() {
        try {
            BMALog.d("BMAS", "onAdPaused", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_PAUSED, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdPaused", throwable = error)
        }
    }

    /**
     * Operation to call when the video ads volume change.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a ad that got volume change.
     *
     * Current behaviour:
     * - Report that the ad got a change in the volume.
     */
    @JavascriptInterface
    fun onAdVolumeChange(volume: Int) {
        try {
            BMALog.d("BMAS", "onAdVolumeChange volume: $volume", "Player Events")
            // The payload is text, so the volume is sent as its decimal string; for example, 75
            // becomes "75", and subscribers must parse it back.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_VOLUME_CHANGE, volume.toString())
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdVolumeChange", throwable = error)
        }
    }

    /**
     * Operation to call when the video third quartile.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * a video reached the third quartile.
     *
     * Current behaviour:
     * - Report that the player reached the third quartile.
     */
    @JavascriptInterface
    fun onAdVideoThirdQuartile() {
        try {
            BMALog.d("BMAS", "AdVideoThirdQuartile", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_VIDEO_THIRD_QUARTILE, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdVideoThirdQuartile", throwable = error)
        }
    }

    /**
     * Operation to call when the video impresion.
     *
     * This is exposed as a [JavascriptInterface] to our player in case we should respond to
     * an impression event.
     *
     * Current behaviour:
     * - Report that the our player has an impression.
     */
    @JavascriptInterface
    fun onAdImpression() {
        try {
            BMALog.d("BMAS", "AdImpression", "Player Events")
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.AD_IMPRESSION, null)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onAdImpression", throwable = error)
        }
    }

    /**
     * Operation to print a log from the HTTP client instrumentation.
     *
     * This is exposed as a [JavascriptInterface] to our player for us to call it to
     * print a log into our logging system.
     */
    @JavascriptInterface
    fun latencyLog(latency: Long, message: String, url: String) {
        // This only logs. Nothing is dispatched, so no subscriber receives latency data.
        try {
            // "%5d" left-pads the number with spaces to width 5, and "\G " replaces only the
            // unbroken run of leading spaces with dashes. For example, 42 becomes "   42 ms" and
            // then "---42 ms". The space before "ms" stays because the digits break the run. A
            // latency of 100000 or more fills the width and gets no dashes.
            BMALog.d(
                "BMAS",
                "${"%5d ms".format(latency).replace("\\G ".toRegex(), "-")} " +
                        "$message; Url: $url",
                "HTTP Logging"
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "latencyLog error", throwable = error)
        }
    }

    /**
     * Operation to print a log from the player calling onPlayerVersion in the bridge object.
     *
     * This is exposed as a [JavascriptInterface] to our player for us to call it to report
     * the player Version we are running on.
     */
    @JavascriptInterface
    fun onPlayerVersion(version: String) {
        try {
            BMALog.d("BMAS", "onPlayerVersion: $version", "Player Events")
            // Unlike latencyLog, the version is both logged and sent to subscribers as the
            // payload.
            AdEventDispatcher.playerEventBus.emit(
                subjectId,
                PlayerEvent(PlayerEvent.PlayerEventType.PLAYER_VERSION, version)
            )
        } catch (error: Exception) {
            BMALog.w("BMAS", "onPlayerVersion error", throwable = error)
        }
    }
}

/*
 * Shows a prepared ad WebView full screen and closes the activity when the ad ends or fails.
 * onCreate reads the ad type and hash code from the launching intent and gets the WebView from
 * AdViewRegistry by that code. It then hides the system bars, emits AD_OPENED, subscribes to
 * player and ad events for the same code, and starts playback by calling PlayAd() in the page. The
 * observers finish the activity on error, user close or show failure, and open click-through URLs
 * in a Custom Tab. onDestroy unsubscribes both observers and releases the WebView.
 */
package com.eltetor.mobileAdsSdk

import android.app.Activity
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer
import com.eltetor.mobileAdsSdk.internal.AdEvent
import com.eltetor.mobileAdsSdk.internal.AdEvent.AdEventType
import com.eltetor.mobileAdsSdk.internal.AdEvents
import com.eltetor.mobileAdsSdk.internal.AdEventDispatcher
import com.eltetor.mobileAdsSdk.internal.AdViewRegistry
import com.eltetor.mobileAdsSdk.internal.AdWebView
import com.eltetor.mobileAdsSdk.internal.MuteListener
import com.eltetor.mobileAdsSdk.internal.PlayerEvent
import com.eltetor.mobileAdsSdk.internal.PlayerEvent.PlayerEventType
import com.eltetor.mobileAdsSdk.utils.BMALog
import java.util.Locale

class EltetorFullscreenActivity : Activity() {

  private var adWebView: AdWebView? = null
  /**
   * -1 is the intent default for a missing code; onDestroy skips observer removal when it stays
   * -1.
   */
  private var adHashCode: Int = -1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    BMALog.i(TAG, "Starting FullScreen Ad Activity")

    // Requesting a window feature has to happen before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    val type = intent.getStringExtra("AD_TYPE")
    adHashCode = intent.getIntExtra("AD_OBJECT_HASH_CODE", -1)
    adWebView = AdViewRegistry.remove(adHashCode)

    // With no registered view, only the failure event is sent and no observer is registered before
    // finishing.
    if (adWebView == null) {
      AdEvents.adEventBus.emit(adHashCode, AdEvent(AdEventType.AD_SHOW_FAILED,
          "Cannot show ${type?.lowercase(Locale.getDefault())} ad, WebView is null"))
      finish()
      return
    }

    setContentView(adWebView)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // API 30 and up hides bars through WindowInsetsController; older versions use the deprecated
    // fullscreen and immersive-sticky flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      window.insetsController?.hide(WindowInsets.Type.statusBars())
      window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
      @Suppress("DEPRECATION")
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
      @Suppress("DEPRECATION")
      window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    // AD_OPENED is emitted before this activity registers its own observers.
    AdEvents.adEventBus.emit(adHashCode, AdEvent(AdEventType.AD_OPENED))
    AdEventDispatcher.playerEventBus.observe(adHashCode, playerEventObserver)
    AdEvents.adEventBus.observe(adHashCode, adEventObserver)

    // The local copy lets Kotlin smart-cast the mutable property to non-null.
    val webView = adWebView
    if (webView != null) {
      BMALog.i(TAG, "Attempting ${webView.adType} ad playback", "WebView")
      // PlayAd is called in the page as JavaScript, so the loaded ad markup must define it.
      webView.loadUrl("javascript:PlayAd();")
      webView.muteController.setMuteListener(MuteListener(webView))
    }
  }

  /**
   * Kept as a property so that onDestroy can pass this same instance to removeObserver.
   */
  private val playerEventObserver = Observer<PlayerEvent> { event ->
    when (event.type) {
      PlayerEventType.AD_ERROR, PlayerEventType.PLAYER_USER_CLOSE -> {
        adWebView?.destroy()
        finish()
      }
      PlayerEventType.AD_CLICK_THRU -> {
        // A blank click URL is only logged and the ad stays on screen.
        if (event.message.isNullOrBlank()) {
          BMALog.e(TAG, "Click url is null or empty: ${event.message}")
        } else {
          val openInBrowserIntent = CustomTabsIntent.Builder().build()
          openInBrowserIntent.launchUrl(this, Uri.parse(event.message))
        }
      }
      else -> { }
    }
  }

  private val adEventObserver = Observer<AdEvent> { event ->
    when (event.type) {
      AdEventType.AD_SHOW_FAILED -> {
        adWebView?.destroy()
        finish()
      }
      else -> { }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (adHashCode != -1) {
      AdEventDispatcher.playerEventBus.removeObserver(adHashCode, playerEventObserver)
      AdEvents.adEventBus.removeObserver(adHashCode, adEventObserver)
    }

    // Clearing the field makes later pause or resume calls do nothing.
    adWebView?.destroy()
    adWebView = null
  }

  override fun onPause() {
    super.onPause()
    adWebView?.onPause()
  }

  override fun onResume() {
    super.onResume()
    // Hardware volume keys adjust the music stream while the ad is shown.
    volumeControlStream = AudioManager.STREAM_MUSIC
    adWebView?.onResume()
  }

  /**
   * The empty override leaves only the player close or error events to dismiss the ad.
   */
  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    // back press is ignored while the ad is shown
  }

  companion object {
    private const val TAG = "BMAS"
  }
}

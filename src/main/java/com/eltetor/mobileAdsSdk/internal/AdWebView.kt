package com.eltetor.mobileAdsSdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.eltetor.mobileAdsSdk.player.PlayerJSInterface
import com.eltetor.mobileAdsSdk.utils.BMALog

/**
 * The ad's web view: it loads the VAST URL, whose page is the player, and gives the player
 * [PlayerJSInterface] as its bridge.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class AdWebView(
    context: Context,
    playerJSInterface: PlayerJSInterface,
    vastUrl: String,
    isRewarded: Boolean,
    adHashCode: Int
) : WebView(context) {

    val adType: String = if (isRewarded) "Rewarded" else "Interstitial"
    val muteController = MuteController(context)

    init {
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        addJavascriptInterface(playerJSInterface, JS_INTERFACE_NAME)
        BMALog.d("BMAS", "Loading $adType ad $adHashCode: $vastUrl", "WebView")
        loadUrl(vastUrl)
    }

    override fun destroy() {
        muteController.release()
        super.destroy()
    }

    companion object {
        const val JS_INTERFACE_NAME = "Android"
    }
}

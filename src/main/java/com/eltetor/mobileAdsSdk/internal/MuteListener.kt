package com.eltetor.mobileAdsSdk.internal

import android.webkit.WebView

/**
 * Tells the player whether sound is muted.
 */
internal class MuteListener(private val webView: WebView) {
    fun onMuteChanged(muted: Boolean) {
        webView.loadUrl("javascript:SetMuted($muted);")
    }
}

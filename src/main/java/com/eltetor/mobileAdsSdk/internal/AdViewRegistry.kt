package com.eltetor.mobileAdsSdk.internal

import com.eltetor.mobileAdsSdk.EltetorAd
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The loaded ads' web views, keyed by the ad's hashCode(), until the ad is shown or gone.
 */
internal object AdViewRegistry {
    class CachedWebView(val webView: AdWebView, val ad: WeakReference<EltetorAd>)

    class WebViewCache : ConcurrentHashMap<Int, CachedWebView>() {
        fun fetch(id: Int): AdWebView? = get(id)?.webView
    }

    val webViews = WebViewCache()

    fun remove(id: Int): AdWebView? = webViews.remove(id)?.webView

    /**
     * Drops the entries whose ad has been collected, destroying their web views.
     */
    fun removeStaleEntries() {
        webViews.filterValues { it.ad.get() == null }.keys.forEach { id ->
            remove(id)?.destroy()
        }
    }
}

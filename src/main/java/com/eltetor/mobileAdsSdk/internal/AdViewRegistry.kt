package com.eltetor.mobileAdsSdk.internal

import com.eltetor.mobileAdsSdk.EltetorAd
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The loaded ads' web views, keyed by the ad's hashCode(), until the ad is shown or gone.
 */
internal object AdViewRegistry {
    class CachedWebView(val webView: AdWebView, val ad: WeakReference<EltetorAd>)

    val webViews = ConcurrentHashMap<Int, CachedWebView>()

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

// Stand-in for androidx.browser's CustomTabsIntent, which is served only as an AAR: it opens the
// URL in a browser as a plain ACTION_VIEW intent.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabsIntent private constructor(val intent: Intent) {

    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        fun build() = CustomTabsIntent(Intent(Intent.ACTION_VIEW))
    }
}

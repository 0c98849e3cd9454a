// Stand-in for Google Play services' ProviderInstaller, a device service that can't be had here:
// there is no security provider to update, so it returns.
package com.google.android.gms.security

import android.content.Context

object ProviderInstaller {
    @JvmStatic
    fun installIfNeeded(context: Context) {}
}

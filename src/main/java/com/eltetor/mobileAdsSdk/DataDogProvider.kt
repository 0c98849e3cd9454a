/*
 * Initializes Datadog from a ContentProvider's onCreate hook, which runs with a context. The data
 * methods do nothing, so the provider serves only as a startup hook. onCreate builds the
 * configuration, initializes Datadog with consent granted, logs the outcome and catches any
 * exception.
 */
package com.eltetor.mobileAdsSdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.eltetor.mobileAdsSdk.utils.BMALog
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

/**
 * This class is used as an entry-point to initialize DataDog with the application context.
 */
class DataDogProvider : ContentProvider() {

    /**
     * delete and update report zero affected rows, while getType, insert and query return null, so
     * callers get nothing back.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun onCreate(): Boolean {
        // An Exception thrown while building or initializing is caught here and logged, so it does
        // not escape onCreate.
        try {
            // Initialize DataDog if we got a context to use... Otherwise report an error.
            this.context?.let {
                // All four boolean flags of the Builder are enabled.
                val configuration = Configuration.Builder(
                    true,
                    true,
                    true,
                    true
                )
                    .useSite(DatadogSite.EU1)
                    .build()

                // This runs only inside let, so a null context skips initialization and falls
                // through to the warning after the block.
                Datadog.initialize(
                    it,
                    Credentials(
                        "YOUR_DATADOG_CLIENT_TOKEN",
                        "android-mobile-ads-sdk",
                        "",
                        "YOUR_DATADOG_RUM_APPLICATION_ID"
                    ),
                    configuration = configuration,
                    trackingConsent = TrackingConsent.GRANTED
                )

                BMALog.i("BMAS", "DataDog initialized")
            } ?: BMALog.w("BMAS", "DataDog NOT initialized")
        } catch (error: Exception) {
            // Log the exception
            BMALog.w("BMAS", "DataDog NOT initialized", throwable = error)
        }

        // false is returned on every path, whether Datadog initialized, was skipped or threw.
        return false
    }
}

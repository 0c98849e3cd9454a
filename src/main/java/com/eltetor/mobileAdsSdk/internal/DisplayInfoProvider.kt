package com.eltetor.mobileAdsSdk.internal

import android.content.Context

/**
 * The display's size in pixels; one instance, made from the application context.
 */
class DisplayInfoProvider private constructor(private val context: Context) {
    val width: Int
        get() = context.resources.displayMetrics.widthPixels
    val height: Int
        get() = context.resources.displayMetrics.heightPixels

    companion object {
        @Volatile
        private var instance: DisplayInfoProvider? = null

        fun getInstance(context: Context): DisplayInfoProvider = instance ?: synchronized(this) {
            instance ?: DisplayInfoProvider(context.applicationContext).also { instance = it }
        }
    }
}

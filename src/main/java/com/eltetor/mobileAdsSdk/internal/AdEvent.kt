package com.eltetor.mobileAdsSdk.internal

import android.util.Log

/**
 * An event for the app's listener. errorCode is the Android log priority of a failure's log line.
 */
data class AdEvent(val type: AdEventType, val message: String = "", val errorCode: Int = Log.INFO) {
    enum class AdEventType {
        AD_LOADED,
        AD_LOAD_FAILED,
        AD_OPENED,
        AD_STARTED,
        AD_IMPRESSION,
        AD_VIDEO_STARTED,
        AD_VIDEO_COMPLETED,
        AD_USER_REWARDED,
        AD_CLICKED,
        AD_CLOSED,
        AD_SHOW_FAILED
    }
}

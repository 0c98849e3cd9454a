package com.eltetor.mobileAdsSdk.internal

/**
 * An event that the player reports through the JavaScript bridge. message is its one payload: an
 * error message, a click-through URL, a volume or a version, or null.
 */
data class PlayerEvent(val type: PlayerEventType, val message: String?) {
    enum class PlayerEventType {
        PLAYER_READY,
        PLAYER_VERSION,
        PLAYER_USER_CLOSE,
        ADS_MANAGER_LOADED,
        AD_STARTED,
        AD_STOPPED,
        AD_PLAYING,
        AD_PAUSED,
        AD_IMPRESSION,
        AD_CLICK_THRU,
        AD_ERROR,
        AD_VOLUME_CHANGE,
        AD_VIDEO_START,
        AD_VIDEO_FIRST_QUARTILE,
        AD_VIDEO_MIDPOINT,
        AD_VIDEO_THIRD_QUARTILE,
        AD_VIDEO_COMPLETE,
        ALL_ADS_COMPLETED
    }
}

package com.eltetor.mobileAdsSdk

import android.content.Context

/**
 * This class contains properties and operations that can be performed over a rewarded ad instance.
 *
 * Example of instance creation:
 *
 * ```
 * val adUnitId = "your_adUnitId"
 * val rewardedAd = EltetorRewardedAd(adUnitId, applicationContext)
 * ```
 *
 * @param adUnitId Unique adUnitId that identifies the ad unit.
 * @param context The Android [Context] for the [EltetorRewardedAd].
 */
class EltetorRewardedAd(adUnitId: String, context: Context) :
    EltetorAd(adUnitId, context, isRewarded = true) {

    /**
     * All possible events that a rewardedAd can listen to.
     *
     * Set a listener using [EltetorRewardedAd.setAdListener].
     */
    abstract class AdListener : BaseAdListener {

        /**
         * Called when the rewarded ad is loaded and ready to show.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdLoaded(adUnitId: String) {}

        /**
         * Called when the rewarded ad fails to load.
         *
         * @param adUnitId The corresponding [adUnitId].
         * @param reason The error cause.
         */
        override fun onAdLoadFailed(adUnitId: String, reason: String) {}

        /**
         * Called when the rewarded ad failed to show.
         *
         * @param adUnitId The corresponding [adUnitId].
         * @param reason The error cause.
         */
        override fun onAdShowFailed(adUnitId: String, reason: String) {}

        /**
         * Called when the rewarded ad is displayed to the user.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdImpression(adUnitId: String) {}

        /**
         * Called when the rewarded ad starts playing.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdStarted(adUnitId: String) {}

        /**
         * Called when the ad is clicked.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdClicked(adUnitId: String) {}

        /**
         * Called when the rewarded ad is about to be shown in full screen mode.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdOpened(adUnitId: String) {}

        /**
         * Called thrown when the ad has concluded and while the full screen mode is closing.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdClosed(adUnitId: String) {}

        /**
         * Called by the rewarded ad user is rewarded.
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        open fun onUserRewarded(adUnitId: String) {}

        /**
         * Called by the rewarded ad when starts playing the video (if video available).
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdVideoStarted(adUnitId: String) {}

        /**
         * Called by the rewarded ad when reaches the end of the video (if video available).
         *
         * @param adUnitId The corresponding [adUnitId].
         */
        override fun onAdVideoCompleted(adUnitId: String) {}
    }

    /**
     * Set the [AdListener] to listen on ad events.
     */
    fun setAdListener(listener: AdListener) {
        // Taking the rewarded AdListener instead of any BaseAdListener means every listener set
        // here has onUserRewarded. That method is declared in this class with open rather than
        // override, so BaseAdListener does not have it. Every callback in AdListener defaults to a
        // no-op, so a subclass overrides only the events it cares about, and any event it leaves
        // alone is silently dropped. Registration itself is passed to EltetorAd unchanged.
        super.setAdListener(listener)
    }
}

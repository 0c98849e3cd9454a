/*
 * Interstitial ad built on EltetorAd with its third constructor argument fixed to false, exposing
 * a listener setter typed to its own AdListener.
 */
package com.eltetor.mobileAdsSdk

import android.content.Context

class EltetorInterstitialAd(adUnitId: String, context: Context): EltetorAd(adUnitId, context, false) {
  fun setAdListener(listener: AdListener) {
    super.setAdListener(listener)
  }

  /**
   * Every callback declared here is an empty default, so a subclass overrides only the events it
   * handles.
   */
  abstract class AdListener: BaseAdListener {
    override fun onAdClicked(adUnitId: String) {}

    override fun onAdClosed(adUnitId: String) {}

    override fun onAdImpression(adUnitId: String) {}

    override fun onAdLoadFailed(adUnitId: String, error: String) {}

    override fun onAdLoaded(adUnitId: String) {}

    override fun onAdOpened(adUnitId: String) {}

    override fun onAdShowFailed(adUnitId: String, error: String) {}

    override fun onAdStarted(adUnitId: String) {}

    override fun onAdVideoCompleted(adUnitId: String) {}

    override fun onAdVideoStarted(adUnitId: String) {}
  }
}

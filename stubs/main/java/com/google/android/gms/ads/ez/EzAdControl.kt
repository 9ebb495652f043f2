// Stand-in for the ad wrapper's interstitial ad control (com.google.android.gms.ads.ez). No ad is
// ever available, so showAds does nothing.
package com.google.android.gms.ads.ez

import android.content.Context

class EzAdControl private constructor() {
    fun showAds() {
    }

    companion object {
        private val instance = EzAdControl()

        @JvmStatic
        fun getInstance(context: Context): EzAdControl = instance
    }
}

// Stand-in for the ad wrapper's native ad listener (com.google.android.gms.ads.ez.listenner).
package com.google.android.gms.ads.ez.listenner

import com.google.android.gms.ads.ez.nativead.AdmobNativeAdView

interface NativeAdListener {
    fun onError()

    fun onLoaded(nativeAd: AdmobNativeAdView?)

    fun onClickAd()
}

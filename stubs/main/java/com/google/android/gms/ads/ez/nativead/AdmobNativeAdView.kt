// Stand-in for the ad wrapper's native ad view (com.google.android.gms.ads.ez.nativead). No ad is
// ever available, so getNativeAd reports onError and no view is handed out.
package com.google.android.gms.ads.ez.nativead

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.ez.listenner.NativeAdListener

class AdmobNativeAdView(context: Context) : FrameLayout(context) {
    companion object {
        @JvmStatic
        fun getNativeAd(context: Context, @LayoutRes layoutRes: Int, listener: NativeAdListener) {
            listener.onError()
        }
    }
}

// Stand-in for the ad wrapper's app-open ad (com.google.android.gms.ads.ez.admob). No ad is ever
// available: loadAd reports onError and showAdIfAvailable reports onDisplayFaild, each posted on
// the main looper so the caller's chain of calls completes first.
package com.google.android.gms.ads.ez.admob

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.ez.AdFactoryListener

class AdmobOpenAdUtils private constructor() {
    private var adListener: AdFactoryListener? = null

    fun setAdListener(listener: AdFactoryListener): AdmobOpenAdUtils {
        adListener = listener
        return this
    }

    fun loadAd() {
        val listener = adListener
        Handler(Looper.getMainLooper()).post { listener?.onError() }
    }

    fun showAdIfAvailable(flag: Boolean) {
        val listener = adListener
        Handler(Looper.getMainLooper()).post { listener?.onDisplayFaild() }
    }

    companion object {
        private val instance = AdmobOpenAdUtils()

        @JvmStatic
        fun getInstance(activity: Activity): AdmobOpenAdUtils = instance
    }
}

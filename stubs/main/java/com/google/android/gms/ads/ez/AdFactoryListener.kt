// Stand-in for the ad wrapper's ad event listener (com.google.android.gms.ads.ez). Every event has
// an empty body, so subclasses override only the ones they need.
package com.google.android.gms.ads.ez

open class AdFactoryListener {
    open fun onError() {
    }

    open fun onLoaded() {
    }

    open fun onDisplay() {
    }

    open fun onDisplayFaild() {
    }

    open fun onClosed() {
    }
}

// Stand-in for the ad wrapper's banner view (com.google.android.gms.ads.ez). No ad is ever
// available, so the banner stays an empty view; it can be placed in XML layouts.
package com.google.android.gms.ads.ez

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BannerAd(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

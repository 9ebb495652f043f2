// Stand-in for the ad wrapper's Application base class (com.google.android.gms.ads.ez). No ad
// service is set up here; it is a plain Application the app can extend.
package com.google.android.gms.ads.ez

import android.app.Application

open class EzApplication : Application()

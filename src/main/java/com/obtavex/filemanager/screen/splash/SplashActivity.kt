/*
 * Asks for storage permission and closes the app's entry screen if it is refused. On success, it
 * starts a device-wide file scan on the Koin-injected MainViewModel and then loads an app-open ad.
 * A loaded ad is shown, and a load error, a failed display or closing the ad each open
 * MainActivity.
 */
package com.obtavex.filemanager.screen.splash

import android.content.Intent
import android.view.LayoutInflater
import com.weldator.baseproject.activity.BaseActivity
import com.google.android.gms.ads.ez.AdFactoryListener
import com.google.android.gms.ads.ez.admob.AdmobOpenAdUtils
import com.obtavex.filemanager.databinding.ActivitySplashBinding
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    val mainViewModel: MainViewModel by inject()

    override fun initView() {
        // The callback receives whether storage permission was granted.
        requestPermissionStorage {
            if (it) {
                permissionSuccess()
            } else {
                finish()
            }
        }

    }

    private fun permissionSuccess() {
        mainViewModel.getAllFileInDevice()
        showAdsOpen()
    }

    private fun showAdsOpen() {
        // onLoaded only shows the ad; moving on to MainActivity waits for onClosed or
        // onDisplayFaild, while onDisplay only calls through to the base listener.
        AdmobOpenAdUtils.getInstance(this)
            .setAdListener(object : AdFactoryListener() {
                override fun onError() {
                    openMain()
                }

                override fun onLoaded() {
                    AdmobOpenAdUtils.getInstance(this@SplashActivity).showAdIfAvailable(false)
                }

                override fun onDisplay() {
                    super.onDisplay()
                }

                override fun onDisplayFaild() {
                    super.onDisplayFaild()
                    openMain()
                }

                override fun onClosed() {
                    super.onClosed()
                    openMain()
                }
            }).loadAd()
    }

    private fun openMain() {
        // A negative request code returns no result, so this works as a plain start, and finish
        // removes the splash from the back stack.
        startActivityForResult(Intent(this, MainActivity::class.java).apply {
        }, -1)
        finish()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun viewBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(LayoutInflater.from(this))
    }
}

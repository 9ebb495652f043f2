package com.weldator.baseproject.activity

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Starts an activity for its result and hands that result to the callback given with the launch.
 * Must be created while its owner is being created (a field initializer), as registration is only
 * allowed before the owner is started.
 */
class ActivityLauncher(caller: ActivityResultCaller) {
    private var callback: ((ActivityResult) -> Unit)? = null

    private val launcher =
        caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val pending = callback
            callback = null
            pending?.invoke(it)
        }

    fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
        this.callback = callback
        launcher.launch(intent)
    }
}

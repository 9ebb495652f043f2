/*
 * Base for screens bound through a ViewBinding: onCreate inflates the subclass's binding, sets its
 * root as content, then calls initView, initData and initListener in that order. Both result
 * launchers are registered as fields while the activity is constructed, so any of those hooks may
 * already ask for permissions or launch for a result. Toasts, the storage permission check,
 * starting activities and a single reused loading dialog all work on this same activity.
 */
package com.weldator.baseproject.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {
    /**
     * Set in onCreate before initView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: B

    private var permissionCallback: ((Boolean) -> Unit)? = null

    // Registered here rather than in onCreate, so initView may already ask for permission.
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val callback = permissionCallback
            permissionCallback = null
            // An empty result map counts as denied, as does any single refusal.
            callback?.invoke(result.isNotEmpty() && result.values.all { it })
        }

    /**
     * Exposed so subclasses and callers can start activities for a result with a callback per
     * launch.
     */
    val activityLauncher = ActivityLauncher(this)

    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = viewBinding()
        setContentView(binding.root)
        initView()
        initData()
        initListener()
    }

    protected abstract fun viewBinding(): B

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun initListener()

    fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Answers true at once when both storage permissions are already granted, otherwise asks for
     * them and answers with the user's choice.
     */
    fun requestPermissionStorage(callback: (Boolean) -> Unit) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (permissions.all {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }) {
            callback(true)
        } else {
            // Only one request is pending at a time: a second call before the answer replaces this
            // callback.
            permissionCallback = callback
            permissionLauncher.launch(permissions)
        }
    }

    /**
     * A negative request code starts the activity without asking for a result.
     */
    inline fun <reified T : Activity> launchActivity(
        requestCode: Int = -1,
        block: Intent.() -> Unit = {}
    ) {
        startActivityForResult(Intent(this, T::class.java).apply(block), requestCode)
    }

    fun showHideLoading(show: Boolean) {
        if (show) {
            // Created on the first show and reused afterwards, so repeated shows never build a
            // second dialog.
            val dialog = loadingDialog ?: Dialog(this).apply {
                setContentView(ProgressBar(context).apply { isIndeterminate = true })
                setCancelable(false)
            }
            loadingDialog = dialog
            dialog.show()
        } else {
            // Hiding before any show does nothing; the dialog is kept for the next show.
            loadingDialog?.dismiss()
        }
    }
}

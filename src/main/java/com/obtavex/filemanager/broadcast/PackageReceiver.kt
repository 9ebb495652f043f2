/*
 * Listens for app installs and removals once onCreate registers it on a context, and onDestroy
 * must later unregister it on that context. On an install it passes the package name to
 * pgkAddedListener, and removals are matched but ignored.
 */
package com.obtavex.filemanager.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class PackageReceiver : BroadcastReceiver() {
    var pgkAddedListener: ((String?) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.action == Intent.ACTION_PACKAGE_ADDED -> {
                val data = intent.data
                // For a data URI of "package:com.example.app" this yields "com.example.app", and
                // it is null when the intent has no data.
                val pkgName = data?.schemeSpecificPart
                pgkAddedListener?.invoke(pkgName)
            }
            intent.action == Intent.ACTION_PACKAGE_REMOVED -> {
            }
        }
    }

    fun onCreate(context: Context) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package")
        context.registerReceiver(this, filter)
    }

    fun onDestroy(context: Context) {
        context.unregisterReceiver(this)
    }
}

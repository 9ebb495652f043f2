/*
 * Checks whether this app has been granted usage-stats access, via AppOpsManager for its own uid
 * and package.
 */
package com.weldator.baseproject.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

object SystemUtils {
    fun isUsageAccessAllowed(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
        )
        // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as not allowed.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}

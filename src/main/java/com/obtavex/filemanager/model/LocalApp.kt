/*
 * Describes an installed app for display by its package name, label, icon, source path and whether
 * it is a system app. The secondary constructor fills these from a ResolveInfo and uses the
 * package manager to load the icon and label, leaving timeUsage and applicationInfor at their
 * defaults.
 */
package com.obtavex.filemanager.model

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.weldator.baseproject.extensions.capitalizeFirst

class LocalApp(
    var packageName: String = "",
    var appName: String = "",
    var icon: Drawable? = null,
    var timeUsage: Long? = null,
    var sourceDir: String? = null,
    var labelRes: Int = 0,
    var isSystem: Boolean = false,
    var applicationInfor: ApplicationInfo? = null,
) {
    /**
     * packageName must be assigned before getLogo runs, because the drawable is loaded from that
     * package.
     */
    constructor(resolveInfo: ResolveInfo, context: Context) : this() {
        packageName = resolveInfo.activityInfo.packageName
        icon = getLogo(resolveInfo, context)
        appName = getName(resolveInfo, context).capitalizeFirst()
        labelRes = resolveInfo.activityInfo.applicationInfo.labelRes
        isSystem = isSystemPackage(resolveInfo)
        sourceDir = resolveInfo.activityInfo.applicationInfo.sourceDir
    }

    private fun getLogo(
        resolveInfo: ResolveInfo,
        context: Context,
    ): Drawable? {
        val logo = resolveInfo.activityInfo.applicationInfo.logo
        val icon = resolveInfo.activityInfo.applicationInfo.icon
        return context.packageManager.getDrawable(
            packageName,
            if (icon == 0) logo else icon,
            null
        )
    }

    private fun getName(resolveInfo: ResolveInfo, context: Context): String {
        val labelResId = resolveInfo.activityInfo.applicationInfo.labelRes
        val label = resolveInfo.activityInfo.applicationInfo.nonLocalizedLabel?.toString() ?: ""
        // With no label resource, the raw non-localized label is returned, or an empty string if
        // there is none.
        if (labelResId == 0) {
            return label
        }
        return resolveInfo.loadLabel(context.packageManager).toString()
    }

    private fun isSystemPackage(resolveInfo: ResolveInfo): Boolean {
        // Infix and binds tighter than !=, so this checks whether the system flag bit is set.
        return resolveInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }
}

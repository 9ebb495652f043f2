package com.weldator.baseproject.extensions

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.text.format.DateUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Time from this moment (epoch millis) to now, in words, e.g. "5 minutes ago".
 */
fun Long.distanceTime(context: Context): String =
    DateUtils.getRelativeTimeSpanString(
        this, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
    ).toString()

fun String.capitalizeFirst(): String = replaceFirstChar { it.titlecase() }

/**
 * The FragmentActivity behind this context, unwrapping context wrappers; null if there is none.
 */
fun Context.fragmentActivity(): FragmentActivity? = when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.fragmentActivity()
    else -> null
}

val Fragment.packageManager: PackageManager
    get() = requireContext().packageManager

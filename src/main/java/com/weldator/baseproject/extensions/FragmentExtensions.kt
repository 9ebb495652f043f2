package com.weldator.baseproject.extensions

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

// Kept apart from the packageManager property in Extensions.kt: both compile to the same JVM
// method, which is allowed only in different files.
fun Fragment.getPackageManager(): PackageManager = packageManager

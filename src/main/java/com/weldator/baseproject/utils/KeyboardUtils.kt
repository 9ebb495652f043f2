/*
 * Shows and hides an activity's soft keyboard through the InputMethodManager, and can wire a whole
 * view tree so that touching anything but a text field hides it.
 */
package com.weldator.baseproject.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    /**
     * Touching any view under this one other than an EditText hides the keyboard. The touch is
     * not consumed, so the view still gets its clicks.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun autoHideClickView(view: View, activity: Activity) {
        // EditTexts are skipped so touching a field does not hide the keyboard it needs.
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideSoftKeyboard(activity)
                false
            }
        }
        // Recurses into every child, so one call on the root covers the tree; views added later
        // get no listener.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                autoHideClickView(view.getChildAt(i), activity)
            }
        }
    }

    fun showSoftKeyboard(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // With nothing focused, only the window's soft input mode is changed.
        activity.currentFocus?.let {
            inputMethodManager(activity).showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideSoftKeyboard(activity: Activity) {
        // Falls back to the decor view so a window token exists even when no view has focus.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

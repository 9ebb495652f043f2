package com.weldator.baseproject.utils

import android.view.View
import android.view.animation.AlphaAnimation

/**
 * The visibility is set at once, so the end state holds whether or not the fade runs. A view
 * already in the asked state is left without a fade.
 */
object ViewUtils {
    @JvmStatic
    fun hideView(animate: Boolean, view: View, durationMs: Int) {
        if (animate && view.visibility == View.VISIBLE) view.startAnimation(fade(1f, 0f, durationMs))
        view.visibility = View.GONE
    }

    @JvmStatic
    fun showView(animate: Boolean, view: View, durationMs: Int) {
        if (animate && view.visibility != View.VISIBLE) view.startAnimation(fade(0f, 1f, durationMs))
        view.visibility = View.VISIBLE
    }

    private fun fade(from: Float, to: Float, durationMs: Int) =
        AlphaAnimation(from, to).apply { duration = durationMs.toLong() }
}

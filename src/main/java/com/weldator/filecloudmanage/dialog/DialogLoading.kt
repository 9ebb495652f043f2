package com.weldator.filecloudmanage.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.weldator.filecloudmanage.R

/**
 * The loading indicator of the cloud screens, a spinner in a plain dialog. The cloud screens build
 * it neither cancelable nor closed by an outside touch, so only dismiss() ends it.
 */
class DialogLoading private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading_cloud)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    class ExtendBuilder(private val context: Context) {
        private var cancelable = true
        private var canOnTouchOutside = true

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanOnTouchOutside(cancel: Boolean) = apply { canOnTouchOutside = cancel }

        fun build(): Dialog = DialogLoading(context).apply {
            setCancelable(cancelable)
            setCanceledOnTouchOutside(canOnTouchOutside)
        }
    }
}

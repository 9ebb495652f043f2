/*
 * A builder collects texts and callbacks, then build() creates the dialog, fills the title, hint
 * and starting text, and wires OK, Cancel, outside touch and dismissal. The binding is set in the
 * dialog's init block and read by the builder, and the private constructor leaves build() as the
 * only way to make one. Each build() gives a fresh dialog while the builder keeps its values, so
 * it can build again.
 */
package com.weldator.filecloudmanage.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.weldator.filecloudmanage.R
import com.weldator.filecloudmanage.databinding.DialogInputNameBinding

/**
 * Name entry of the cloud screens (rename and new folder). OK hands the typed text to the positive
 * callback under the key [DATA_INPUT]. The layout is dialog_input_name_cloud, because the app owns
 * a different layout named dialog_input_name.
 */
class DialogInputName private constructor(context: Context) : Dialog(context) {
    /**
     * Bound once in init; build() reaches it through the instance it has just made.
     */
    private val binding: DialogInputNameBinding

    init {
        // Must come before setContentView, as a window feature can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogInputNameBinding.bind(layoutInflater.inflate(R.layout.dialog_input_name_cloud, null))
        setContentView(binding.root)
    }

    class ExtendBuilder(private val context: Context) {
        private var inputValue: String? = null
        private var label: String? = null
        private var title: String? = null
        /**
         * Defaults to true: a touch outside closes the dialog unless this is turned off.
         */
        private var canOnTouchOutside = true
        private var positiveText: String? = null
        private var positiveListener: ((DialogInputName, Map<String, Any?>) -> Unit)? = null
        private var negativeText: String? = null
        private var negativeListener: ((DialogInputName) -> Unit)? = null
        private var dismissListener: (() -> Unit)? = null

        fun setInputValue(value: String?) = apply { inputValue = value }

        fun setLabel(label: String?) = apply { this.label = label }

        fun setTitle(title: String?) = apply { this.title = title }

        fun setCanOnTouchOutside(cancel: Boolean) = apply { canOnTouchOutside = cancel }

        fun onSetPositiveButton(text: String?, listener: (DialogInputName, Map<String, Any?>) -> Unit) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun onSetNegativeButton(text: String?, listener: (DialogInputName) -> Unit) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun onDismissListener(listener: () -> Unit) = apply { dismissListener = listener }

        fun build(): Dialog {
            val dialog = DialogInputName(context)
            val binding = dialog.binding
            binding.tvTitle.text = title
            binding.llInputText.hint = label
            binding.edtInput.setText(inputValue)
            // Puts the cursor after the starting text, e.g. at 8 for "file.txt"; a null or empty
            // value gives 0.
            binding.edtInput.setSelection(binding.edtInput.text.length)
            // Buttons keep the layout's labels when no text was given.
            positiveText?.let { binding.tvOk.text = it }
            negativeText?.let { binding.tvCancel.text = it }
            binding.tvOk.setOnClickListener {
                val data = hashMapOf<String, Any?>(DATA_INPUT to binding.edtInput.text.toString())
                // With a positive listener, closing the dialog is left to it; without one, OK only
                // dismisses. The DATA_INPUT entry holds the text as typed, untrimmed.
                positiveListener?.invoke(dialog, data) ?: dialog.dismiss()
            }
            binding.tvCancel.setOnClickListener {
                negativeListener?.invoke(dialog) ?: dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(canOnTouchOutside)
            // Runs however the dialog closes: a button, back, an outside touch or dismiss() from a
            // listener.
            dialog.setOnDismissListener { dismissListener?.invoke() }
            return dialog
        }
    }

    companion object {
        const val DATA_INPUT = "data input"
    }
}

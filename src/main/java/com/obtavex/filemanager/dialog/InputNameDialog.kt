/*
 * Builds and runs a one-field name dialog. The ExtendBuilder setters store the title, starting
 * name, button texts and callbacks. build hands the builder itself to the dialog, and onCreate
 * reads those values when the dialog is first created, not when build is called. The positive
 * button always dismisses after its callback. The negative button dismisses only when no callback
 * was set.
 */
package com.obtavex.filemanager.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.obtavex.filemanager.databinding.DialogInputNameBinding

/**
 * Asks for a file or folder name. The positive button hands the typed name (trimmed, null when
 * nothing was typed) to its callback under the key "input_name", then closes the dialog.
 */
class InputNameDialog private constructor(context: Context, private val builder: ExtendBuilder) :
    Dialog(context) {

    /**
     * Inflated at construction with no parent, so the window size is set later in onCreate, not
     * taken from the layout.
     */
    private val binding = DialogInputNameBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        // window can be null, hence the safe call. The dialog fills the width and wraps its
        // height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Touches outside don't close the dialog, so one of the two buttons has to end it.
        setCanceledOnTouchOutside(false)
        binding.tvTitle.text = builder.mTitle
        binding.tvPositive.text = builder.mPositiveText
        binding.tvNegative.text = builder.mNegativeText
        binding.edtInputName.setText(builder.mFileName)
        // Moves the cursor to the end of the starting name. For "notes.txt", the selection is
        // placed at 9.
        binding.edtInputName.setSelection(binding.edtInputName.length())
        binding.edtInputName.requestFocus()
        binding.tvPositive.setOnClickListener {
            // text can be null, which leaves name null. Otherwise trimming turns "  my file  "
            // into "my file".
            val name = binding.edtInputName.text?.toString()?.trim()
            // A name that is empty after trimming becomes null. For example, "   " reaches the
            // callback as null, not as "".
            val data = mapOf<String, Any?>(INPUT_NAME to name?.takeIf { it.isNotEmpty() })
            // Without a positive listener the click just closes the dialog, and dismiss runs after
            // the listener either way.
            builder.mPositiveListener?.invoke(this, data)
            dismiss()
        }
        binding.tvNegative.setOnClickListener {
            // invoke returns Unit, so the elvis branch runs only when no negative listener was
            // set. A set listener has to dismiss the dialog itself.
            builder.mNegativeListener?.invoke(this) ?: dismiss()
        }
    }

    companion object {
        const val INPUT_NAME = "input_name"
    }

    /**
     * Every text defaults to an empty string, so an unset title or button label shows as blank.
     */
    class ExtendBuilder(private val mContext: Context) {
        internal var mTitle: String = ""
        internal var mFileName: String = ""
        internal var mPositiveText: String = ""
        internal var mNegativeText: String = ""
        internal var mPositiveListener: ((InputNameDialog, Map<String, Any?>) -> Unit)? = null
        internal var mNegativeListener: ((InputNameDialog) -> Unit)? = null

        fun setFileName(fileName: String): ExtendBuilder {
            mFileName = fileName
            return this
        }

        fun setTitle(title: String): ExtendBuilder {
            mTitle = title
            return this
        }

        fun onSetPositiveButton(
            text: String,
            listener: (dialog: InputNameDialog, data: Map<String, Any?>) -> Unit
        ): ExtendBuilder {
            mPositiveText = text
            mPositiveListener = listener
            return this
        }

        fun onSetNegativeButton(text: String, listener: (dialog: InputNameDialog) -> Unit): ExtendBuilder {
            mNegativeText = text
            mNegativeListener = listener
            return this
        }

        /**
         * Each call makes a new dialog that shares this builder and reads its current values in
         * onCreate.
         */
        fun build(): InputNameDialog = InputNameDialog(mContext, this)
    }
}

/*
 * Gives cloud file screens shared UI helpers: a blocking loading dialog, a confirm prompt, a name
 * input dialog, an item option menu and the system file picker. The loading dialog is built in
 * initView, so showProgressDialog must come after it. Each prompt passes the user's choice to a
 * nullable listener and closes itself whether or not a listener is given. The picked file comes
 * back to onActivityResult under the request code given to showFileChooser.
 */
package com.weldator.filecloudmanage.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.weldator.baseproject.EzListener
import com.weldator.baseproject.activity.BaseActivity
import com.weldator.baseproject.listener.EzItemListener
import com.weldator.filecloudmanage.R
import com.weldator.filecloudmanage.dialog.DialogInputName
import com.weldator.filecloudmanage.dialog.DialogLoading

abstract class BaseCloudActivity<B : ViewBinding> : BaseActivity<B>() {
    /**
     * Null until initView builds it, so showProgressDialog called earlier throws a
     * NullPointerException.
     */
    private var dialogLoading: DialogLoading? = null
    protected fun showProgressDialog() {
        dialogLoading!!.show()
    }

    override fun initView() {
        // Not cancelable and ignoring outside touches, so the user cannot close the loader; only
        // hideProgressDialog does.
        dialogLoading = DialogLoading.ExtendBuilder(this)
            .setCancelable(false)
            .setCanOnTouchOutside(false)
            .build() as DialogLoading

    }

    protected fun hideProgressDialog() {
        // Any exception here is swallowed, including the NullPointerException when initView has
        // not run.
        try {
            dialogLoading!!.dismiss()
        } catch (ex: Exception) {
        }
    }

    protected fun showPopupRequest(content: String?, acceptListener: EzListener?) {
        val builder = AlertDialog.Builder(this)
        // OK runs the listener before dismissing, while Cancel only dismisses.
        builder.setMessage(content)
            .setPositiveButton(R.string.ok) { dialog, which ->
                if (acceptListener != null) {
                    acceptListener.onListener()
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, whichButton -> dialog.dismiss() }
            .show()
    }

    protected fun showPopupEnterName(
        nameDefault: String?,
        acceptListener: EzItemListener<String>?
    ) {
        val extendBuilder = DialogInputName.ExtendBuilder(this)
        extendBuilder
            .setInputValue(nameDefault)
            .setLabel(getString(R.string.enter_folder_name))
            .setTitle(getString(R.string.add_folder))
            .setCanOnTouchOutside(false)
            .onSetPositiveButton(getString(R.string.ok)) { baseDialog, datas ->
                val newName = datas[DialogInputName.DATA_INPUT] as String
                if (acceptListener != null) {
                    acceptListener.onListener(
                        newName
                    )
                }
                baseDialog?.dismiss()
                null
            }
            .onSetNegativeButton(getString(R.string.cancel)) { baseDialog ->
                baseDialog.dismiss()
                null
            }
            .onDismissListener { }
            .build()
            .show()
    }

    protected fun showPopupItemOption(view: View?, optionListener: EzItemListener<Int>?) {
        // The wrapper applies PopupMenuStyle to the popup, which is anchored to the given view.
        val wrapper: Context = ContextThemeWrapper(this, R.style.PopupMenuStyle)
        val popup = PopupMenu(wrapper, view)
        popup.setOnMenuItemClickListener { menuItem ->
            optionListener?.onListener(
                menuItem.itemId
            )
            // Returning true marks the click as handled after the chosen item's id from
            // menu_file_cloud_option goes to the listener.
            true
        }
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.menu_file_cloud_option, popup.menu)
        popup.show()
    }

    protected fun showFileChooser(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream.
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // onActivityResult receives the result under requestCode, so it must match on this
            // value.
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    getString(R.string.select_file_upload)
                ), requestCode
            )
        } catch (ex: ActivityNotFoundException) {
            // When no app can handle the chooser, a toast asks the user to install a file manager.
            Toast.makeText(
                this, getString(R.string.install_file_manager),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

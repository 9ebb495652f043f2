package com.weldator.baseproject.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.obtavex.filemanager.utils.Utils
import com.weldator.baseproject.utils.DateUtils
import java.io.File
import java.util.Date

// A file whose extension has no known MIME type is offered to every app.
private fun File.mimeType(): String =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "*/*"

/**
 * Throws ActivityNotFoundException when no app can open the file.
 */
fun File.openFile(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(Utils.uriFromFile(context, this), mimeType())
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(intent)
}

fun File.share(context: Context) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType(mimeType())
        .putExtra(Intent.EXTRA_STREAM, Utils.uriFromFile(context, this))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, null))
}

fun List<File>.shareMultiFile(context: Context) {
    val uris = ArrayList<Uri>(map { Utils.uriFromFile(context, it) })
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        .setType("*/*")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, null))
}

fun List<File>.containOnlyFile(): Boolean = none { it.isDirectory }

/**
 * HTML for the properties dialog. A folder shows how many entries it holds instead of a size.
 */
fun File.getInfoDetail(): String {
    val size = if (isDirectory) "${listFiles()?.size ?: 0} items" else fileLength
    val modified = DateUtils.getStampByDate(Date(lastModified()), "MMM dd, yyyy HH:mm")
    return "<b>Name:</b> ${TextUtils.htmlEncode(name)}<br/>" +
            "<b>Path:</b> ${TextUtils.htmlEncode(path)}<br/>" +
            "<b>Size:</b> $size<br/>" +
            "<b>Last modified:</b> $modified"
}

val File.fileLength: String
    get() = Utils.getFileLength(length())

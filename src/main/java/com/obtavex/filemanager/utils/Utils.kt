/*
 * Offers standalone helpers with no shared state: formatting byte counts, reading free external
 * storage, copying a file, building a shareable Uri and reading embedded artwork. An IOException
 * while copying deletes the target, and any exception while reading artwork yields null.
 */
package com.obtavex.filemanager.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode

object Utils {

    fun getFileLength(bytes: Long): String {
        // Kept as doubles so each unit is fractional: 3,145,728 bytes gives tmKilo 3072, so the MB
        // branch shows "3.00 MB".
        val tmKilo = bytes / 1024.0
        val tmMeg = tmKilo / 1024.0
        val tmGig = tmMeg / 1024.0

        return when {
            bytes < 1024.0 -> "$bytes B"
            // Binary units, rounded half-up to two places: 1536 gives 1.5, shown as "1.50
            // KB". Under 1024 the raw count is shown, e.g. "512 B".
            tmKilo < 1024.0 -> BigDecimal(tmKilo).setScale(2, RoundingMode.HALF_UP).toString() + " KB"
            tmMeg < 1024.0 -> BigDecimal(tmMeg).setScale(2, RoundingMode.HALF_UP).toString() + " MB"
            else -> BigDecimal(tmGig).setScale(2, RoundingMode.HALF_UP).toString() + " GB"
        }
    }

    fun getMemoryStorageAvailable(): Long {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Both factors are widened to Long before multiplying so the byte total doesn't overflow
        // Int.
        return stat.blockSize.toLong() * stat.availableBlocks.toLong()
    }

    fun copyFile(sourceDir: String?, tempFile: File) {
        val originalApk = File(sourceDir)
        try {
            // An existing target is kept as is; a copy that fails partway removes its target.
            if (tempFile.exists()) return
            // A false result means the file appeared in the meantime, so no copy is made.
            if (!tempFile.createNewFile()) return

            FileInputStream(originalApk).use { input ->
                FileOutputStream(tempFile).use { out ->
                    val buf = ByteArray(2048)
                    var len = input.read(buf)
                    // read returns -1 at end of stream, which ends the loop; use closes both
                    // streams on error too.
                    while (len > 0) {
                        out.write(buf, 0, len)
                        len = input.read(buf)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            tempFile.delete()
        }
    }

    fun uriFromFile(context: Context, file: File): Uri {
        // From Android N a content Uri is needed to share files with other apps; the authority
        // must match the provider's manifest entry.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context, "com.obtavex.filemanager.provider", file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    fun getAlbumArt(path: String, context: Context): ByteArray? {
        var art: ByteArray? = null
        val mmr = MediaMetadataRetriever()
        try {
            // path is parsed as a Uri; any failure leaves art null, and release runs either way.
            mmr.setDataSource(context, Uri.parse(path))
            art = mmr.embeddedPicture
        } catch (e: Exception) {
        } finally {
            mmr.release()
        }
        return art
    }

}

/*
 * Lists backup files using the same item_app row layout as app entries. Each row shows the file's
 * base name, its size text, and a favorite mark when the file is in lstFavorite. Its icon is
 * looked up by path in listIconDrawable. Taps on the row and on the more button are passed to
 * optional listeners.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.weldator.baseproject.extensions.fileLength
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemAppBinding
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Collections

class AppBackupAdapter(context: Context?, list: MutableList<File>) : BaseRecyclerAdapter<File, AppBackupAdapter.ViewHolder>(context, list) {

    /**
     * This list is checked with contains, so File equality, which compares path names, decides
     * whether a row shows the favorite mark.
     */
    var lstFavorite: MutableList<File> = ArrayList()
    /**
     * Holds icons keyed by file path, wrapped in a synchronized map so that single reads and
     * writes from different threads are serialized. A path with no entry passes null to Glide,
     * which then shows the error drawable.
     */
    var listIconDrawable: MutableMap<String, Drawable?> = Collections.synchronizedMap(mutableMapOf())

    var moreClickListener: ((File, View) -> Unit)? = null
    var itemClickListener: ((File) -> Unit)? = null
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_app, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemAppBinding.bind(itemView)
        fun bindData(file: File) {
            // getBaseName drops both the directory and the extension, so a path ending in
            // backup/app.apk is shown as app.
            val title = FilenameUtils.getBaseName(file.path)
            val size = file.fileLength
            binding.tvTitle.text = title
            binding.tvDate.text = size
            binding.ivFavorite.visibility = if (lstFavorite.contains(file)) View.VISIBLE else View.GONE
            Glide.with(mContext).load(listIconDrawable[file.path]).error(R.drawable.ic_apk_folder).placeholder(
                R.drawable.ic_apk_folder
            ).into(binding.ivIcon)
            binding.ivMore.setOnClickListener {
                moreClickListener?.invoke(file, it)
            }

            // The click listeners are set again on every bind, so a recycled holder reports the
            // file it is currently showing.
            itemView.setOnClickListener {
                itemClickListener?.invoke(file)
            }
        }
    }
}

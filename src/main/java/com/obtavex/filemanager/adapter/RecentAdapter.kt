/*
 * Shows recently used files as icon and name rows, capped at four rows. Icons are chosen as in the
 * folder list: Glide loads images and video directly; apk and audio rows read caller-filled maps
 * keyed by path; other files use a resource chosen by their name. Apk and audio rows show their
 * fallback icon while loading and when the lookup yields nothing. A click only forwards the file
 * to itemClickListener and does not rebind the row.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.weldator.filecloudmanage.utlis.FileUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemRecentBinding
import java.io.File
import java.util.Collections
import org.apache.commons.io.FilenameUtils

class RecentAdapter(
    context: Context?,
    list: MutableList<File>
) : BaseRecyclerAdapter<File, RecentAdapter.ViewHolder>(context, list) {

    var itemClickListener: ((File) -> Unit)? = null

    /**
     * Keys must equal file.path exactly. A null or missing value makes Glide show the error
     * drawable.
     */
    var listIconDrawable: MutableMap<String, Drawable?> = Collections.synchronizedMap(mutableMapOf())
    var listIconByteArray: MutableMap<String, ByteArray?> = Collections.synchronizedMap(mutableMapOf())

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_recent,
                parent, false
            )
        )
    }

    /**
     * Caps the visible rows while the list keeps every entry: with 10 files only positions 0 to 3
     * are bound, and with 3 files all 3 are.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount() <= 4) {
            super.getItemCount()
        } else {
            4
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ItemRecentBinding.bind(itemView)
        fun bindData(file: File) {
            binding.tvName.text = FilenameUtils.getBaseName(file.path)
            if (FileUtils.isFileImage(file.path) || FileUtils.isFileVideo(file.path)) {
                // No size override or error drawable is set, so Glide sizes the load to the view.
                Glide.with(mContext).load(file.path).into(binding.ivIcon)
            } else {
                if (FileUtils.getFileType(file.path) == "apk") {
                    // The placeholder and error drawable are the same icon, so a missing map entry
                    // looks the same as one still loading.
                    Glide.with(mContext).load(listIconDrawable[file.path])
                        .error(R.drawable.ic_apk_folder)
                        .placeholder(R.drawable.ic_apk_folder).into(binding.ivIcon)
                } else if (FileUtils.getFileType(file.path) == "audio") {
                    Glide.with(mContext).load(listIconByteArray[file.path])
                        .error(R.drawable.ic_music_folder)
                        .placeholder(R.drawable.ic_music_folder).into(binding.ivIcon)
                } else {
                    binding.ivIcon.setImageResource(FileUtils.getIconResId(file.name))
                }
            }
            // Unlike the folder list, the row is not rebound after the callback.
            itemView.setOnClickListener { itemClickListener?.invoke(file) }
        }
    }
}

/*
 * Shows a breadcrumb of folder paths, one row per path, in list order. The external storage root
 * is labelled with a string resource, and every other entry shows its base name. The last entry is
 * coloured teal and has no arrow. Tapping a title passes the full path string to
 * itemClickListener.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemPathFolderBinding
import com.obtavex.filemanager.utils.Config
import org.apache.commons.io.FilenameUtils

class PathFolderAdapter(
    context: Context?,
    list: MutableList<String>,
) : BaseRecyclerAdapter<String, PathFolderAdapter.ViewHolder>(context, list) {

    var itemClickListener: ((String) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_path_folder,
                parent, false
            )
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ItemPathFolderBinding.bind(itemView)
        fun bindData(path: String) {
            // Exact string equality: only a path identical to the configured root gets the storage
            // label.
            if (path == Config.FolderPath.externalStoragePath) {
                binding.tvTitle.text = mContext.getString(R.string.internal_storage)
            } else {
                binding.tvTitle.text = FilenameUtils.getBaseName(path)
            }
            // The colour is reset first because holders are recycled; a row that was last before
            // would otherwise stay teal.
            binding.tvTitle.setTextColor(mContext.resources.getColor(R.color.color_1d1d1d))
            // A one-entry list gets the same treatment as the last entry below.
            if (list.size == 1) {
                binding.ivNext.visibility = View.INVISIBLE
                binding.tvTitle.setTextColor(mContext.resources.getColor(R.color.teal_200))
            } else if (adapterPosition == list.size - 1) {
                binding.ivNext.visibility = View.INVISIBLE
                binding.tvTitle.setTextColor(mContext.resources.getColor(R.color.teal_200))
            } else {
                binding.ivNext.visibility = View.VISIBLE
            }
            binding.tvTitle.setOnClickListener {
                itemClickListener?.invoke(path)
            }
        }
    }
}

/*
 * Binds a list of files into rows showing the name without its extension, the last-modified date,
 * an icon and the selection state. A folder gets a fixed drawable; images and video get a Glide
 * thumbnail; apk and audio files get their icon from the two maps the caller fills; any other file
 * gets a resource chosen by its name. Selection and favourites live in lists that the caller
 * changes. Each click runs the caller's callback first and then rebinds the row, so the row shows
 * whatever the callback changed.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.weldator.baseproject.utils.DateUtils
import com.weldator.filecloudmanage.utlis.FileUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemFolderManagerBinding
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Collections
import java.util.Date
import org.apache.commons.io.FilenameUtils

/**
 * onlyFolder is read on every bind, so changing it affects only rows bound after the change unless
 * the caller refreshes the list.
 */
class FolderManagerAdapter(
    context: Context,
    list: List<File>,
    var onlyFolder: Boolean = false
) : BaseRecyclerAdapter<File, RecyclerView.ViewHolder>(context, list) {

    /**
     * Icons keyed by file path for apk and audio rows. A path with no entry loads null, so Glide
     * shows the row's error drawable instead. Both maps are synchronized, as the screens fill them
     * from a background thread.
     */
    var listIconDrawable: MutableMap<String, Drawable?> = Collections.synchronizedMap(mutableMapOf())
    var listIconByteArray: MutableMap<String, ByteArray?> = Collections.synchronizedMap(mutableMapOf())

    var itemClickListener: ((File) -> Unit)? = null
    var itemMoreClickListener: ((File, View) -> Unit)? = null
    var itemLongClickListener: ((File) -> Unit)? = null
    /**
     * Membership uses File.equals, which compares pathnames, so a new File built from the same
     * path still matches. While this list has any entry, every row is in selection mode.
     */
    var stackItemSelected = mutableListOf<File>()
    /**
     * Checked only for files; a favourite directory still shows no star.
     */
    var lstFavorite = mutableListOf<File>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderHorizontal).binData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderHorizontal(
            layoutInflater.inflate(
                R.layout.item_folder_manager,
                parent,
                false
            )
        )
    }

    inner class ViewHolderHorizontal(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemFolderManagerBinding.bind(itemView)

        fun binData(file: File) {
            // getBaseName drops the last extension, so "song.mp3" shows as "song" and a folder
            // "v1.2" shows as "v1".
            binding.tvTitle.text = FilenameUtils.getBaseName(file.path)
            binding.tvDate.text =
                DateUtils.getStampByDate(Date(file.lastModified()), "MMM dd, yyyy")
            binding.rnMore.visibility = if (onlyFolder) View.GONE else View.VISIBLE
            if (file.isDirectory) {
                binding.ivFavorite.visibility = View.GONE
                binding.ivIcon.setImageResource(R.drawable.ic_folder_default)
            } else {
                binding.ivFavorite.visibility =
                    if (lstFavorite.contains(file)) View.VISIBLE else View.GONE
                if (FileUtils.isFileImage(file.path) || FileUtils.isFileVideo(file.path)) {
                    // Decoding at 100 by 100 keeps thumbnails small; if the load fails, ic_picture
                    // is shown.
                    Glide.with(mContext).load(file.path)
                        .apply(RequestOptions().override(100, 100))
                        .error(R.drawable.ic_picture)
                        .into(binding.ivIcon)
                } else {
                    if (FileUtils.getFileType(file.path) == "apk") {
                        // Lookup is by the exact path string; a missing or null entry loads null,
                        // so the apk error drawable is shown.
                        Glide.with(mContext).load(listIconDrawable[file.path])
                            .error(R.drawable.ic_apk_folder).into(binding.ivIcon)
                    } else if (FileUtils.getFileType(file.path) == "audio") {
                        Glide.with(mContext).load(listIconByteArray[file.path])
                            .error(R.drawable.ic_music_folder).into(binding.ivIcon)
                    } else {
                        binding.ivIcon.setImageResource(FileUtils.getIconResId(file.name))
                    }
                }
            }
            // A single selected item is enough to switch all rows to the radio button and hide
            // their more icon.
            if (stackItemSelected.isNotEmpty()) {
                binding.rdSelected.visibility = View.VISIBLE
                binding.ivMore.visibility = View.GONE
            } else {
                binding.rdSelected.visibility = View.GONE
                binding.ivMore.visibility = View.VISIBLE
            }
            if (stackItemSelected.contains(file)) {
                // The background is reset in both branches because holders are recycled; otherwise
                // a reused row would keep the previous file's highlight.
                itemView.setBackgroundColor(mContext.resources.getColor(R.color.color_item_selected))
                binding.rdSelected.isChecked = true
            } else {
                binding.rdSelected.isChecked = false
                itemView.setBackgroundColor(Color.TRANSPARENT)
            }
            itemView.setOnClickListener { view ->
                itemClickListener?.invoke(file)
                // The row is rebound after the callback so it reflects a change the callback made
                // to stackItemSelected. Other rows are not refreshed here, so entering or leaving
                // selection mode needs a wider refresh from the caller.
                notifyItemChanged(adapterPosition)
            }

            itemView.setOnLongClickListener { view ->
                itemLongClickListener?.invoke(file)
                notifyItemChanged(adapterPosition)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                true
            }

            binding.ivMore.setOnClickListener { view ->
                itemMoreClickListener?.invoke(file, view)
            }
        }
    }
}

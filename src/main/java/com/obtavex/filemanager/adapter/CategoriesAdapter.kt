/*
 * Shows the category list. Each row has the category icon from iconCategory, its name, and a
 * formatted size only when that size is non-zero. A divider appears under every row except the
 * last. Row taps go to itemCategoryClick, which does nothing while it is null.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.weldator.baseproject.utils.FileUtil
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemCategoriesBinding
import com.obtavex.filemanager.model.Category
import com.obtavex.filemanager.model.iconCategory

class CategoriesAdapter(context: Context, list: MutableList<Category>) : BaseRecyclerAdapter<Category, CategoriesAdapter.ViewHolder>(context, list) {

    var itemCategoryClick : ((Category) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_categories, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemCategoriesBinding.bind(itemView)

        fun bindData(category: Category) {
            Glide.with(mContext).load(category.iconCategory()).into(binding.ivIcon)
            binding.tvTitle.text = category.name
            // The size view is hidden first and only shown again for a non-zero size. This way a
            // recycled holder never keeps the previous category's size, and a size of 0L shows no
            // text.
            binding.tvSize.visibility = View.GONE
            if (category.size != 0L) {
                binding.tvSize.visibility = View.VISIBLE
                binding.tvSize.text = FileUtil.getFileSize(category.size)
            }

            // The divider is hidden under the last item only
            binding.viewLine.visibility = if (adapterPosition != list.size - 1) View.VISIBLE else View.GONE

            // The listener is set again on each bind, so a recycled row reports the category it
            // currently shows.
            itemView.setOnClickListener {
                itemCategoryClick?.invoke(category)
            }

        }
    }
}

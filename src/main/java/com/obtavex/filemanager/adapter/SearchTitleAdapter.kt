/*
 * Shows search categories as toggleable rows. Each row binds a title string resource and is
 * highlighted when its entry is in the shared lstSelected list. A click toggles that entry in
 * lstSelected and then calls itemClickListener. The adapter itself never calls notify, so a row's
 * look changes only after something rebinds it.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemSearchTitleBinding
import com.obtavex.filemanager.utils.Config

class SearchTitleAdapter(context: Context, list: MutableList<Config.Search.SearchTitle>) :
    BaseRecyclerAdapter<Config.Search.SearchTitle, SearchTitleAdapter.ViewHolder>(context, list) {

    var itemClickListener: ((Config.Search.SearchTitle) -> Unit)? = null
    /**
     * Membership is checked with contains and equals, so two equal SearchTitle values count as the
     * same selection.
     */
    var lstSelected: MutableList<Config.Search.SearchTitle> = mutableListOf()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_search_title,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemSearchTitleBinding.bind(itemView)
        fun bindData(searchTitle: Config.Search.SearchTitle) {
            binding.tvTitle.text = mContext.getString(searchTitle.title)
            // Reset to the unselected look first, because a recycled holder may still show the
            // previous row's checkmark and background.
            binding.ivChecked.visibility = View.GONE
            binding.lnContainer.setBackgroundResource(R.drawable.btn_stroke_a8a8a8_radius)
            if (lstSelected.contains(searchTitle)) {
                binding.ivChecked.visibility = View.VISIBLE
                binding.lnContainer.setBackgroundResource(R.drawable.btn_primary_alpha_radius)
            }
            // A new listener replaces the old one on every bind so it captures the current item,
            // and the toggle happens before the callback runs.
            itemView.setOnClickListener {
                if (lstSelected.contains(searchTitle)) {
                    lstSelected.remove(searchTitle)
                } else {
                    lstSelected.add(searchTitle)
                }
                itemClickListener?.invoke(searchTitle)
            }
        }
    }
}

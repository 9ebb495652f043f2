/*
 * Shows a list of LocalApp rows in a RecyclerView. Each holder binds the app's icon, its name and
 * an optional usage time. Row taps and taps on the more button go to listeners that the host
 * assigns after building the adapter.
 */
package com.obtavex.filemanager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldator.baseproject.adapter.BaseRecyclerAdapter
import com.weldator.baseproject.extensions.distanceTime
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ItemAppBinding
import com.obtavex.filemanager.model.LocalApp

class AppAdapter(context: Context?, list: MutableList<LocalApp>) : BaseRecyclerAdapter<LocalApp, AppAdapter.ViewHolder>(context, list) {

    /**
     * Both listeners are optional, and while one is null the matching tap does nothing.
     */
    var itemClickListener: ((LocalApp) -> Unit)? = null
    var moreClickListener: ((LocalApp, View) -> Unit)? = null
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_app, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemAppBinding.bind(itemView)
        fun bindData(app: LocalApp) {
            // Glide shows the folder drawable while the icon loads, and again if the icon cannot
            // be loaded.
            Glide.with(mContext).load(app.icon).error(R.drawable.ic_apk_folder).placeholder(
                R.drawable.ic_apk_folder
            ).into(binding.ivIcon)
            // Rows without a usage time hide the date view. Holders are recycled, so the else
            // branch has to make the view visible again.
            if (app.timeUsage == null) {
                binding.tvDate.visibility = View.GONE
            } else {
                binding.tvDate.text = app.timeUsage?.distanceTime(mContext)
                binding.tvDate.visibility = View.VISIBLE
            }

            binding.tvTitle.text = app.appName

            // The listeners are set again on every bind, so a recycled holder reports the app it
            // now shows rather than the one it showed before.
            binding.ivMore.setOnClickListener {
                moreClickListener?.invoke(app, it)
            }

            itemView.setOnClickListener {
                itemClickListener?.invoke(app)
            }
        }
    }
}

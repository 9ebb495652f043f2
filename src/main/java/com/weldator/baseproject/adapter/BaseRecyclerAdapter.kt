package com.weldator.baseproject.adapter

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps its own copy of the items. setList replaces them without notifying; addAll, add and clear
 * notify the RecyclerView themselves.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(
    context: Context?,
    list: List<T>
) : RecyclerView.Adapter<VH>() {

    @JvmField
    var list: MutableList<T> = list.toMutableList()

    protected val mContext: Context = context!!

    @JvmField
    protected val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getItemCount(): Int = list.size

    fun setList(items: List<T>?) {
        list = items.orEmpty().toMutableList()
    }

    fun addAll(items: List<T>?) {
        if (items == null) return
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        list.add(item)
        notifyDataSetChanged()
    }

    fun clear() {
        list = mutableListOf()
        notifyDataSetChanged()
    }
}

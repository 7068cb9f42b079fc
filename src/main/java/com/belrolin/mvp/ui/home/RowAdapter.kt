/*
 * Renders a list of items as two-line rows: bind maps each item and its position to the two texts,
 * and onClick runs with the tapped row's view as its receiver. Setting items replaces the whole
 * list and redraws it, and newList wraps any adapter in a vertically stacked RecyclerView.
 */
package com.belrolin.mvp.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Two-line rows (android's simple_list_item_2) for the home lists: bind gives an item's two texts.
open class RowAdapter<T>(
    private val bind: (T, Int) -> Pair<CharSequence?, CharSequence?>,
    private val onClick: View.(T, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Without this call the RecyclerView keeps showing the old rows; it does not say which
            // rows changed, so every visible row is rebound.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val (first, second) = bind(item, position)
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = first
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = second
        holder.itemView.setOnClickListener { it.onClick(item, position) }
    }

    override fun getItemCount() = items.size
}

fun newList(context: Context, adapter: RecyclerView.Adapter<*>) = RecyclerView(context).also {
    it.layoutManager = LinearLayoutManager(context)
    it.adapter = adapter
}

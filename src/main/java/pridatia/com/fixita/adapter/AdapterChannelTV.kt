/*
 * Shows M_Channel records as rows that hold the channel name and a logo, which Glide loads from
 * channel_logo. Row clicks are reported with their adapter position to the listener set through
 * setOnItemClickListener, and addAll swaps in a new list and redraws every row.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Channel

class AdapterChannelTV(var activity: Activity, private var dataList: ArrayList<M_Channel>)
    : RecyclerView.Adapter<AdapterChannelTV.ItemHolder>() {

    private var clickListener: ClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_tv, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = dataList[position]

        with(holder) {
            with(data) {
                tvChannel.text = channel_name
                // Glide cancels any earlier request into the same ImageView, so a recycled row
                // does not later receive the logo of the channel it showed before.
                Glide.with(activity).load(channel_logo).into(ivChannel)
            }
        }
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        lateinit var tvChannel: TextView
        lateinit var ivChannel: ImageView

        init {
            tvChannel = view.findViewById(R.id.tvChannel)
            ivChannel = view.findViewById(R.id.ivChannel)
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The listener must be set before the first click, and adapterPosition can be
            // NO_POSITION (-1) for a row removed before layout ran.
            clickListener!!.OnItemClick(adapterPosition, v)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Replaces the list instead of appending to it, and the adapter keeps the caller's list
     * object.
     */
    fun addAll(dataList: ArrayList<M_Channel>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    interface ClickListener {
        fun OnItemClick(position: Int, view: View)
    }
}

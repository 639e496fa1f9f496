/*
 * Shows a list of products with one card per M_ProductList entry: the name, the serial number
 * text, a remote image and a background colour chosen by product type. RecyclerView creates cards
 * in onCreateViewHolder and fills them in onBindViewHolder. A tap sends the holder's position to
 * the listener registered through setOnItemClickListener. addAll swaps the whole backing list and
 * redraws every row.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.URLRequest

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ProductList

/**
 * The context must be an Activity, because binding casts it to one for runOnUiThread and Glide;
 * any other Context throws ClassCastException on the first bind.
 */
class AdapterMyProductExprie(var context: Context, private var dataList: ArrayList<M_ProductList>) :
    RecyclerView.Adapter<AdapterMyProductExprie.ItemHolder>() {
    private var clickListener: ClickListener? = null

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var tvProductName: TextView = view.findViewById(R.id.tvProductName)
        var tvDateWarranty: TextView = view.findViewById(R.id.tvDateWarranty)
        var ivProduct: ImageView = view.findViewById(R.id.ivProduct)
        var ivWarranty: ImageView = view.findViewById(R.id.ivWarranty)
        var layoutParent: LinearLayout = view.findViewById(R.id.layoutParent)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // setOnItemClickListener must be called before any card is tapped, because the
            // listener is dereferenced with !! here.
            clickListener!!.onItemClick(adapterPosition, v)
        }

    }

    // Define the method that allows the parent activity or fragment to define the listener
    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    // Define the listener interface
    interface ClickListener {
        fun onItemClick(position: Int, view: View?)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_product, parent, false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        (context as Activity).runOnUiThread {
            val list = dataList[position]

            holder.tvProductName.text = list.productname
            holder.tvDateWarranty.text = list.serialno

            Glide.with(context as Activity).load(NetworkConnect.apiUrl(URLRequest.URL_ROOT_IMAGE) + list.productimage)
                .into(holder.ivProduct)

            // Matching ignores case, so "sat" becomes "SAT" and gets color_sate. "NET" shares that
            // colour, and any type not listed falls back to color_net.
            when (list.producttype.toUpperCase()) {
                "AIR" -> holder.layoutParent.setBackgroundResource(R.color.color_air)
                "OCS" -> holder.layoutParent.setBackgroundResource(R.color.color_ocs)
                "SOL" -> holder.layoutParent.setBackgroundResource(R.color.color_solar)
                "NET" -> holder.layoutParent.setBackgroundResource(R.color.color_sate)
                "SAT" -> holder.layoutParent.setBackgroundResource(R.color.color_sate)
                else -> holder.layoutParent.setBackgroundResource(R.color.color_net)
            }
        }
    }

    /**
     * Replaces rather than appends: the caller's list object becomes the backing list, and
     * notifyDataSetChanged rebinds every visible row.
     */
    fun addAll(dataList: ArrayList<M_ProductList>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}

/*
 * Shows the customer's products as RecyclerView rows with name, serial number, a remotely loaded
 * image and a background colour keyed by product type. Binding runs inside runOnUiThread on the
 * adapter's context, so that context must be an Activity. Taps go to the listener set through
 * setOnItemClickListener. addAll replaces the backing list and redraws all rows.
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

class AdapterMyProduct(

    var context: Context,
    private var dataList: ArrayList<M_ProductList>
) : RecyclerView.Adapter<AdapterMyProduct.ItemHolder>() {

    private var clickListener: ClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_product, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        (context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                val list = dataList.get(position)
                holder.tvProductName.text = list.productname
                // The view named for the warranty date is filled with the serial number.
                holder.tvDateWarranty.text = list.serialno
                // The URL is the image root from NetworkConnect with productimage appended
                // directly, with no separator added.
                Glide.with(context as Activity).load(NetworkConnect.apiUrl(URLRequest.URL_ROOT_IMAGE) + list.productimage)
                    .into(holder.ivProduct)

                // Matching is case-insensitive through toUpperCase; NET and SAT share color_sate,
                // and any unlisted type falls back to color_net.
                when (list.producttype.toUpperCase()) {
                    "AIR" -> holder.layoutParent.setBackgroundResource(R.color.color_air)
                    "NET" -> holder.layoutParent.setBackgroundResource(R.color.color_sate)
                    "OCS" -> holder.layoutParent.setBackgroundResource(R.color.color_ocs)
                    "SOL" -> holder.layoutParent.setBackgroundResource(R.color.color_solar)
                    "SAT" -> holder.layoutParent.setBackgroundResource(R.color.color_sate)
                    else -> holder.layoutParent.setBackgroundResource(R.color.color_net)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return this@AdapterMyProduct.dataList.size
    }

    interface ClickListener {
        fun onItemClick(position: Int, view: View)
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this@AdapterMyProduct.clickListener = clickListener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        var tvProductName: TextView = view.findViewById(R.id.tvProductName)
        var tvDateWarranty: TextView = view.findViewById(R.id.tvDateWarranty)
        var ivProduct: ImageView = view.findViewById(R.id.ivProduct)
        var ivWarranty: ImageView = view.findViewById(R.id.ivWarranty)
        var layoutParent: LinearLayout = view.findViewById(R.id.layoutParent)


        override fun onClick(v: View) {
            // The listener is dereferenced with !!, so it must be registered before any row is
            // tapped.
            clickListener!!.onItemClick(adapterPosition, v)
        }

    }

    fun addAll(dataList: ArrayList<M_ProductList>) {
        // The old list is not cleared here, only replaced by reference.
        this@AdapterMyProduct.dataList = dataList
        notifyDataSetChanged()
    }
}

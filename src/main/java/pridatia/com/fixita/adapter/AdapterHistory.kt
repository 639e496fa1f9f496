/*
 * Binds service-history records into RecyclerView rows showing agent details, the job date split
 * into day, month text and year, and an icon chosen by job type. Rows are inflated from
 * item_history and bound by position from dataList. Each row forwards taps to the listener
 * registered through setOnItemClickListener. addAll swaps the backing list and redraws every row.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.helper.DateUtil
import pridatia.com.fixita.models.receive.M_History

class AdapterHistory(

    var activity: Activity,
    private var dataList: ArrayList<M_History>
) : RecyclerView.Adapter<AdapterHistory.ItemHolder>() {

    /**
     * Read by each ItemHolder only when tapped, so one registration also covers rows created
     * earlier.
     */
    private var clickListener: ClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = dataList[position]
        holder.txtName.text = "ชื่อ : ${item.agentname}"
        holder.txtShopName.text = "ร้าน : ${item.agenttradename}"
        holder.txtPhone.text = "โทร : ${item.agenttelephone}"


        // All three date parts come from the same jobdate, and the month text is upper-cased
        // before display.
        holder.txtDay.text = DateUtil.getDay(item.jobdate)
        holder.txtMonth.text = DateUtil.getTextMonth(item.jobdate).toUpperCase()
        holder.txtYear.text = DateUtil.getYear(item.jobdate)

        // Job type "99" is a linked job; "MCREATE" status means it is not linked yet
        if (item.jobtype == "99" && item.jobstatus.toUpperCase() == "MCREATE") {
            holder.imageView.setImageResource(R.drawable.icon_chain)
            holder.tvNotLinkJob.visibility = View.VISIBLE
            // Returning here skips the jobtype when below, so a "99" job always keeps the chain
            // icon whatever its status.
            return
        } else if (item.jobtype == "99") {
            holder.imageView.setImageResource(R.drawable.icon_chain)
            holder.tvNotLinkJob.visibility = View.GONE
            return
        } else {
            // Rows are recycled, so the banner is hidden explicitly here; otherwise a row reused
            // from an unlinked "99" job would keep it. For the same reason, a type outside 01–05
            // clears the image rather than leaving the old icon.
            holder.tvNotLinkJob.visibility = View.GONE
        }

        when {
            "01" == item.jobtype ->
                holder.imageView.setImageResource(R.drawable.button_dish_active)
            "02" == item.jobtype ->
                holder.imageView.setImageResource(R.drawable.button_ocs_active)
            "03" == item.jobtype ->
                holder.imageView.setImageResource(R.drawable.button_air_active)
            "04" == item.jobtype ->
                holder.imageView.setImageResource(R.drawable.button_elec_active)
            "05" == item.jobtype ->
                holder.imageView.setImageResource(R.drawable.button_water_active)
            else -> holder.imageView.setImageBitmap(null)
        }
    }

    override fun getItemCount(): Int {
        return this@AdapterHistory.dataList.size
    }

    interface ClickListener {
        fun OnItemClick(position: Int, view: View)
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this@AdapterHistory.clickListener = clickListener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        var txtDay: TextView = view.findViewById(R.id.txt_day)
        var txtMonth: TextView = view.findViewById(R.id.txt_month)
        var txtYear: TextView = view.findViewById(R.id.txt_year)
        var txtName: TextView = view.findViewById(R.id.txt_name)
        var txtShopName: TextView = view.findViewById(R.id.txt_shop_name)
        var txtPhone: TextView = view.findViewById(R.id.txt_phone)
        var layoutParent: LinearLayout = view.findViewById(R.id.layoutParent)
        var imageView: ImageView = view.findViewById(R.id.iv_type)
        var tvNotLinkJob: TextView = view.findViewById(R.id.tvNotLinkJob)


        override fun onClick(v: View) {
            // The listener is dereferenced with !!, so setOnItemClickListener must be called
            // before any row is tapped; adapterPosition is the holder's current position.
            clickListener!!.OnItemClick(adapterPosition, v)
        }

    }

    fun addAll(dataList: ArrayList<M_History>) {
        // clear() empties the previously held list object itself before the new list is stored by
        // reference, not copied.
        this@AdapterHistory.dataList.clear()
        this@AdapterHistory.dataList = dataList
        notifyDataSetChanged()
    }
}

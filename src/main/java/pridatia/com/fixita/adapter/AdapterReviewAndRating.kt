/*
 * Lists an agent's reviews with one row per M_AgentRating: a numbered customer name, the comment,
 * the job date reformatted, and one star icon per rating point. The two shared date formats
 * convert jobdate from dd/MM/yyyy HH:mm:ss to dd MMM yyyy HH:mm during binding. Taps go to the
 * ClickListener set through setOnItemClickListener, and addAll swaps the whole list.
 */
package pridatia.com.fixita.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_AgentRating

class AdapterReviewAndRating(var context: Context, private var dataList: ArrayList<M_AgentRating>) :
    RecyclerView.Adapter<AdapterReviewAndRating.ItemHolder>() {

    private var clickListener: ClickListener? = null
    /**
     * Both formats are created once and reused for every row; they use the default locale, so
     * month names follow the device language.
     */
    private val forParsingDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
    private val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm")

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val layoutRating: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutRating)
        val mTextName: TextView = itemView.findViewById<TextView>(R.id.textView1)
        val mTextDescription: TextView = itemView.findViewById<TextView>(R.id.mTextDescription)
        val mTextDate: TextView = itemView.findViewById<TextView>(R.id.textView3)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // setOnItemClickListener must be called before any row is tapped, because the listener
            // is dereferenced with !!.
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
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_agent_review_and_rating, parent, false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val mAgentRating = dataList[position]
        // Each star is a _10sdp square; the MATCH_PARENT values given here are overwritten on the
        // next two lines.
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.height = context.resources.getDimension(R.dimen._10sdp).toInt()
        params.width = context.resources.getDimension(R.dimen._10sdp).toInt()

        // Numbering starts at one, so the row at position 0 reads "1. " followed by the customer
        // name.
        holder.mTextName.text = (position + 1).toString() + ". " + mAgentRating.custname
        holder.mTextDescription.text = mAgentRating.agentratingcomment
        // parse throws ParseException if jobdate does not match the parsing pattern; the seconds
        // are dropped in the output.
        val mDateTimeFor = forParsingDateFormat.parse(mAgentRating.jobdate)
        holder.mTextDate.text = dateFormat.format(mDateTimeFor)
        // Rows are recycled, so stars from an earlier binding must be removed before new ones are
        // added.
        holder.layoutRating.removeAllViews()
        // A rating of 3 adds three star ImageViews; a rating of zero or below adds none.
        if (mAgentRating.agentrating > 0) {
            for (index in 0 until mAgentRating.agentrating) {
                val mImageView: ImageView = ImageView(context)
                Glide.with(context).load(R.drawable.icon_star).into(mImageView)
                holder.layoutRating.addView(mImageView, params)
            }
        }
    }

    /**
     * The caller's list becomes the backing list itself, and every row is rebound.
     */
    fun addAll(dataList: ArrayList<M_AgentRating>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}

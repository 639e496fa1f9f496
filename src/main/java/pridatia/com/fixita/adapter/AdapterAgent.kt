/*
 * Fills a RecyclerView with agent rows from a list of M_History records. Each bind writes the
 * numbered name, code, shop, phone and a two-decimal distance, draws one star per rating point,
 * shows or hides five service icons, and sends its own network request for the agent's profile
 * picture. Replies are checked against the ImageView tag so that a recycled row only shows its
 * current agent's picture. Row clicks go from the holder to the listener set by
 * setOnItemClickListener, which must be set before any click.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pridatia.helper.General
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.URLRequest

import java.text.NumberFormat

import retrofit2.Call

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_History

class AdapterAgent(var activity: Activity, private var dataList: ArrayList<M_History>)
    : RecyclerView.Adapter<AdapterAgent.ItemHolder>() {


    private var clickListener: ClickListener? = null
    /**
     * Every successful image reply from any row overwrites this, so it holds the Base64 text of
     * whichever reply arrived last. Reading it before any reply has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var agentimage: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_agent, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // RecyclerView binds on the main thread, so runOnUiThread runs this block at once rather
        // than posting it.
        activity.runOnUiThread {
            var data = dataList[position]

            // A new formatter is made for each bind, in the default locale and fixed at two
            // decimals. A distance of 3.456 shows as 3.46, 2 as 2.00, and 1234.5 as 1,234.50 with
            // English grouping.
            val format = NumberFormat.getNumberInstance()
            format.maximumFractionDigits = 2
            format.minimumFractionDigits = 2

            holder.txtName.text = "${position + 1}. ${data.agentname}"
            holder.txtCode.text = "เลขที่สมาชิก ${data.agentcode}"
            holder.txtShop.text = "ชื่อร้าน ${data.agenttradename}"
            holder.txtPhone.text = "โทร ${data.agenttelephone}"
            holder.txtDistance.text = "ระยะห่างจากที่อยู่ ${format.format(data.agentdistance)} km"

            // One LayoutParams object, sized from the _10sdp dimension in both directions, is
            // reused for every star added below.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            params.width = activity.resources.getDimension(R.dimen._10sdp).toInt()
            params.height = activity.resources.getDimension(R.dimen._10sdp).toInt()

            // Recycled holders keep their previous agent's stars, so they are cleared first.
            // Without this, a row rated 3 that is reused for one rated 2 would show five stars.
            holder.layoutRating.removeAllViews()
            // A rating of zero or below adds no stars, while a rating of 4 adds four ImageViews,
            // each loaded with the star drawable.
            if (data.agentrating > 0) {
                for (i in 0 until data.agentrating) {
                    val imgStar = ImageView(activity)
                    Glide.with(activity).load(R.drawable.icon_star).into(imgStar)

                    holder.layoutRating.addView(imgStar, params)
                }
            }

            setFixitType(holder.ivDish, data.fixit01)
            setFixitType(holder.ivOCS, data.fixit02)
            setFixitType(holder.ivAir, data.fixit03)
            setFixitType(holder.ivElec, data.fixit04)
            setFixitType(holder.ivWater, data.fixit05)

            // Each bind clears the previous agent's picture and starts a fresh image request for
            // this agent's code. The reply is written into the holder's own ImageView once it
            // arrives, unless the row has been bound to another agent since.
            holder.imgProfileImage.setImageDrawable(null)
            holder.imgProfileImage.tag = data.agentcode
            onCallService(data.agentcode,holder.imgProfileImage)
        }
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        lateinit var txtName: TextView
        lateinit var txtCode: TextView
        lateinit var txtShop: TextView
        lateinit var txtPhone: TextView
        lateinit var txtDistance: TextView
        lateinit var imgProfileImage: ImageView
        lateinit var imgStar: ImageView
        lateinit var ivDish: ImageView
        lateinit var ivOCS: ImageView
        lateinit var ivAir: ImageView
        lateinit var ivElec: ImageView
        lateinit var ivWater: ImageView
        lateinit var layoutRating: LinearLayout
        lateinit var layoutParent: RelativeLayout

        init {
            txtName = view.findViewById(R.id.textView3)
            txtCode = view.findViewById(R.id.textView4)
            txtShop = view.findViewById(R.id.textView5)
            txtPhone = view.findViewById(R.id.textView6)
            txtDistance = view.findViewById(R.id.textView7)
            imgProfileImage = view.findViewById(R.id.imageView2)
            imgStar = view.findViewById(R.id.imageView3)
            ivDish = view.findViewById(R.id.ivDish)
            ivOCS = view.findViewById(R.id.ivOCS)
            ivAir = view.findViewById(R.id.ivAir)
            ivElec = view.findViewById(R.id.ivElec)
            ivWater = view.findViewById(R.id.ivWater)
            layoutRating = view.findViewById(R.id.layoutRating)
            layoutParent = view.findViewById(R.id.layoutParent)
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed
            // before layout ran.
            clickListener!!.onItemClick(adapterPosition, v)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The match on "T" ignores case, so "T" or "t" makes the icon VISIBLE. Any other text, such as
     * "F" or an empty string, sets GONE, so the icon takes no space.
     */
    private fun setFixitType(imageView: ImageView, fixitType: String?) {
        if (fixitType!!.toUpperCase() == "T") {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Replaces the list rather than appending to it, then redraws every row.
     */
    fun addAll(dataList: ArrayList<M_History>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    interface ClickListener {
        fun onItemClick(position: Int, view: View)
    }

    /**
     * Nothing is cached: each bind builds a new NetworkConnect to the production agent endpoint,
     * so scrolling back to a row requests its image again.
     */
    private fun onCallService(agentcode: String,imgProfileImage:ImageView) {
        with(NetworkConnect<CallService>(activity, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)) {
            setDialog(false)

            with(service()!!) {
                callService(reqAgentImage(agentcode), object : CallBack<M_AgentImage> {
                    override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                        agentimage = response.agentimage
                        // Malformed Base64 or bytes that are not an image give null, and
                        // setImageBitmap(null) clears the view.
                        var bitmap = General.decodeBase64(response.agentimage)
                        // Strings are compared with equals, so if the same agent code is bound
                        // twice before the replies arrive, either reply may be shown.
                        if (imgProfileImage.tag == agentcode) imgProfileImage.setImageBitmap(bitmap)
                    }

                    // On failure the ImageView stays empty, as the bind left it.
                    override fun onError(call: Call<M_AgentImage>, t: Throwable) {
                    }
                })
            }
        }
    }

    /**
     * Returns the most recent reply's text, not tied to any row or position.
     */
    fun getImageBase64(): String {
        return agentimage
    }
}

/*
 * Shows one agent's profile: name, member code, a row of star icons and an avatar fetched over the
 * network. Below these is a two-page pager holding a detail fragment and a review-and-rating
 * fragment. onCreate reads the M_History from the launching intent, builds both fragments from it,
 * and wires a segmented radio group and the ViewPager so that each follows the other. Both
 * fragments must be assigned before the adapter and listeners are attached, because the page
 * listener and PageAdapter read them as lateinit fields.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.pridatia.helper.General
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_agent_profile.*

import retrofit2.Call

import pridatia.com.fixita.fragment.FragmentAgentDetail
import pridatia.com.fixita.fragment.FragmentAgentReviewAndRating
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_History

class ActivityAgentProfile : FixitCustomerActivity(), ViewPager.OnPageChangeListener {

    private lateinit var mHistory: M_History
    private lateinit var agentDetailFragment: FragmentAgentDetail
    private lateinit var agentReviewAndRatingFragment: FragmentAgentReviewAndRating
    /**
     * Read from the "jobType" int extra, defaulting to 0, and passed only to the detail fragment.
     */
    private var selectTab: Int = 0

    /**
     * Keeps the radio group in step when the user swipes, and selecting page 0 also calls
     * moveToCurrentLocation on the detail fragment. Checking an id that is already checked does
     * not fire the group's listener, so this listener and onCheckChange do not bounce back and
     * forth.
     */
    private val onChangePage = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            if (position == 0) {
                segmented.check(rbn_detail.id)
                agentDetailFragment.moveToCurrentLocation()
            } else {
                segmented.check(rbn_review_and_rating.id)
            }
        }
    }

    /**
     * Works in the other direction from onChangePage: a checked radio button selects page 0 or 1,
     * and any other id is ignored.
     */
    private val onCheckChange = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {

                R.id.rbn_detail -> page.currentItem = 0

                R.id.rbn_review_and_rating -> page.currentItem = 1

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_profile)
        initToolbar()

        // Throws if the intent has no extras or lacks "mHistory", since both the !! and the cast
        // fail.
        mHistory = intent.extras!!.getSerializable("mHistory") as M_History
        selectTab = intent.getIntExtra("jobType", 0)

        txtName.text = mHistory.agentname
        txtCode.text = "เลขที่สมาชิก ${mHistory.agentcode}"

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // These two lines replace the MATCH_PARENT values, so each star is a square whose side is
        // the _10sdp dimension.
        params.height = resources.getDimension(R.dimen._10sdp).toInt()
        params.width = resources.getDimension(R.dimen._10sdp).toInt()

        //Rating Star
        for (i in 0 until mHistory.agentrating) {
            // Adds one star ImageView per whole rating point, so a rating of 3 adds three icons
            // and 0 adds none.
            val iv = ImageView(this)
            Glide.with(this).load(R.drawable.icon_star).into(iv)
            layoutRating.addView(iv, params)
        }

        // The request is asynchronous, so the avatar is set only when the response arrives, and on
        // error nothing is changed.
        onCallService(mHistory.agentcode)

        agentDetailFragment = FragmentAgentDetail.newInstance(mHistory,selectTab)
        agentReviewAndRatingFragment = FragmentAgentReviewAndRating.newInstance(mHistory.agentcode)

        val adapter = PageAdapter(supportFragmentManager)
        page.adapter = adapter

        page.addOnPageChangeListener(onChangePage)
        segmented.setOnCheckedChangeListener(onCheckChange)

        // Starts on the detail tab, and through onCheckChange this also sets the pager to page 0.
        segmented.check(rbn_detail.id)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_white)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                previousActivity()
            }
        })

        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
        }
        toolbarTitle.text = getString(R.string.info_agent)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        if (position == 0) {
            segmented.check(rbn_detail.id)
            agentDetailFragment.moveToCurrentLocation()
        } else {
            segmented.check(rbn_review_and_rating.id)
        }
    }

    private fun setAvatart(agentimage: String) {
        // Malformed Base64 or bytes that are not an image give null, which leaves the view empty.
        imgProfile.setImageBitmap(General.decodeBase64(agentimage))
    }

    private fun onCallService(agentcode: String) {
        // Uses the production agent endpoint with CallService as the service interface, and the
        // service() result is forced non-null.
        val nc = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        nc.setDialog(false)
        nc.callService(nc.service()!!.reqAgentImage(agentcode), object : CallBack<M_AgentImage> {
            override fun onSuccess(call: Call<M_AgentImage>, responseModel: M_AgentImage) {
                setAvatart(responseModel.agentimage)
            }

            override fun onError(call: Call<M_AgentImage>, err: Throwable) {

            }
        })
    }

    /**
     * Returns the two fragments built in onCreate rather than creating new ones. getCount returns
     * 2, so the pager only asks for positions 0 and 1.
     */
    inner class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> agentDetailFragment
                1 -> agentReviewAndRatingFragment
                else -> throw NullPointerException()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}

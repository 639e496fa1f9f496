/*
 * Shows a two-tab channel screen with a banner ad and an interstitial ad that appears at most once
 * per calendar-free day interval. onCreate starts the banner load and the interstitial load, then
 * builds the toolbar, the pager and the tab fonts in that order. changeTabsFont has to run after
 * setPageMenu, because it walks the tab views that setupWithViewPager creates. When the
 * interstitial finishes loading, its listener reads the last-shown timestamp from the "prf_date"
 * preferences. It passes that string to printDaysBetweenTwoDates, shows the ad when the result is
 * at least 1, and then stores the current time.
 */
package pridatia.com.fixita.customer

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import pridatia.com.fixita.adapter.PSITVPageAdapter
import pridatia.com.fixita.customview.ChannelTVPage

class ActivityPSITV :FixitCustomerActivity() {
    private var psiTVPagerAdapter: PSITVPageAdapter? = null
    /**
     * Assigned in onCreate before anything reads it.
     */
    lateinit var adView: AdView
    lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_psi_tv)

        MobileAds.initialize(this)
        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // The listener is set after loadAd. A load that finished before this point would not reach
        // onAdLoaded.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Show the interstitial on first load, afterwards only when the stored date check passes
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                val currentDate = sdf.format(Date())
                val pref = getSharedPreferences("prf_date", MODE_PRIVATE)
                val spEditor = pref.edit()
                // The default is the literal text "null", so a missing key takes the first-show
                // branch.
                val date_befor = pref.getString("date_befor", "null");
                if (date_befor.toString() == "null") {
                    showInterstitialAd()
                    // The timestamp is written with the same pattern that printDaysBetweenTwoDates
                    // parses. A stored value that doesn't match that pattern makes parse throw
                    // ParseException.
                    spEditor.putString("date_befor", currentDate.toString())
                    spEditor.commit()
                    spEditor.apply()
                } else {
                    if (printDaysBetweenTwoDates(date_befor.toString()) >= 1) {
                        showInterstitialAd()
                        spEditor.putString("date_befor", currentDate.toString())
                        spEditor.commit()
                        spEditor.apply()

                    }
                }
            }
        }

        initToolbar()
        setPageMenu()
        changeTabsFont()
    }


     /**
      * Gets the current time as a string and parses both strings back, so both sides are truncated
      * to whole seconds before they are subtracted.
      */
     fun printDaysBetweenTwoDates(endDate: String): Int {
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val currentDate = sdf.format(Date())

        var simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
        val dateBefore = simpleDateFormat.parse(endDate)
        val datevalue = dateBefore.time

        simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
        val datenow = simpleDateFormat.parse(currentDate)
        val nowvalue = datenow.time

        val diff = getNumberOfDaysBetweenDates(datevalue, nowvalue)
        return diff;
    }

    private fun getNumberOfDaysBetweenDates(dateA: Long, dateB: Long): Int {
        val diff = dateB - dateA
        // 86400000 is the number of milliseconds in a day. Rounding up means any positive gap
        // counts as at least one day. For example, one hour gives 3600000/86400000 ≈ 0.04, which
        // rounds up to 1 and passes the check. A zero or negative gap gives 0.
        return ceil(diff.toDouble() / 86400000.0).toInt()
    }

    fun showInterstitialAd() {
        // It is only called from onAdLoaded, so the check normally passes. The check makes any
        // other caller a no-op until loading completes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show()
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.txt_psi_tv)
    }

    private fun changeTabsFont() {
        val typeface = Typeface.createFromAsset(assets, "fonts/Kanit-Light.ttf")
        // Index 0 of the TabLayout is the strip holding one ViewGroup per tab. Only TextView
        // children inside each tab are restyled.
        val vg = findViewById<TabLayout>(R.id.tabTypeMenu).getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount

        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount

            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = typeface
                    // getDimension already returns pixels, so the size is applied in PX units to
                    // avoid scaling it twice.
                    tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._12sdp))
                }
            }
        }
    }

    private fun getPagers() {
        psiTVPagerAdapter = PSITVPageAdapter()
        // The order of addPage fixes the tab positions. The second argument passed to
        // ChannelTVPage is 0 for the first tab and 1 for the second.
        psiTVPagerAdapter!!.addPage(ChannelTVPage(this,0), "ช่องรายการทั้งหมด")
        psiTVPagerAdapter!!.addPage(ChannelTVPage(this,1), "ช่องรายการที่ชื่นชอบ")
    }

    private fun setPageMenu() {
        getPagers()
        findViewById<ViewPager>(R.id.pageTypeMenu).adapter = psiTVPagerAdapter
        findViewById<TabLayout>(R.id.tabTypeMenu).setupWithViewPager(findViewById(R.id.pageTypeMenu))
        // Selecting a tab sets the pager to the same index, so tab positions must match the page
        // order built in getPagers.
        findViewById<TabLayout>(R.id.tabTypeMenu).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.pageTypeMenu).currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

}

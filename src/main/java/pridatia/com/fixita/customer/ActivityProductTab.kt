/*
 * Hosts two fragments, FragmentMyProduct and FragmentMyProductExprie, as pages of a ViewPager
 * linked to the tabTypeMenu TabLayout. onCreate sets the layout, builds the toolbar, fills the
 * pager through ViewPagerAdapter and links the tabs to it. Only then does it restyle the tab
 * labels, which must come after setupWithViewPager because the tab views it walks are created by
 * that call.
 */
package pridatia.com.fixita.customer

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import pridatia.com.fixita.fragment.FragmentMyProduct
import pridatia.com.fixita.fragment.FragmentMyProductExprie

class ActivityProductTab : FixitCustomerActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_psi_tab_product)
        initToolbar()

        var viewPager:ViewPager = findViewById(R.id.tab_viewpager)
        var tabs:TabLayout = findViewById(R.id.tabTypeMenu)


        setupViewPager(viewPager)
        tabs.setupWithViewPager(viewPager)

        changeTabsFont()
    }

    /**
     * Title text comes from a TextView inside the toolbar, so the action bar's own title is
     * hidden. The back arrow calls previousActivity.
     */
    private fun initToolbar(){

        var toolbar:Toolbar = findViewById<Toolbar>(R.id.toolbar)

        var toolbarTitle:TextView = toolbar.findViewById(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                previousActivity()
            }
        })

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.txt_register_product)

    }

    /**
     * Walks the TabLayout's first child, which holds one ViewGroup per tab. It gives every direct
     * TextView child of each tab the Kanit-Light font and the _12sdp size.
     */
    private fun changeTabsFont() {

        // Loaded from assets on every call; createFromAsset throws if the font file is absent.
        var typeface:Typeface = Typeface.createFromAsset(
            assets, "fonts/Kanit-Light.ttf")
        var vg:ViewGroup = findViewById<TabLayout>(R.id.tabTypeMenu).getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount

        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount

            (0 until tabChildsCount)
                .map { vgTab.getChildAt(it) }
                .filterIsInstance<TextView>()
                .forEach {
                    it.typeface = typeface
                    // The unit is pixels because getDimension already returns the dimension
                    // converted to pixels.
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._12sdp))
                }

        }

    }

    private fun setupViewPager(viewpager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        // Pages keep insertion order: position 0 is FragmentMyProduct and position 1 is
        // FragmentMyProductExprie. Each title sits at the same index as its fragment.
        adapter.addFragment(FragmentMyProduct(), "อยู่ในรับประกัน")
        adapter.addFragment(FragmentMyProductExprie(), "หมดอายุการรับประกัน")
        viewpager.adapter = adapter
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * one position indexes both. getCount follows the fragment list, giving two pages here.
     */
    class ViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {
        var fragmentList = ArrayList<Fragment>()
        var fragmentTitleList = ArrayList<String>()

        /**
         * A position outside the list throws IndexOutOfBoundsException, so the pager must not ask
         * beyond getCount.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitleList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }

    }

}

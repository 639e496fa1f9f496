/*
 * A ViewPager adapter with the same structure as PSITVPageAdapter. Its pages and titles are stored
 * in two parallel lists, and addPage keeps those lists aligned by index. instantiateItem attaches
 * a page to the container and returns that page as its key.
 */
package pridatia.com.fixita.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import pridatia.com.fixita.customview.ChannelTVPage

class ProductTabAdapter : PagerAdapter() {
    private val menuPages = ArrayList<ChannelTVPage>()
    private val pageTitle = ArrayList<String>()

    val paidPages: ArrayList<ChannelTVPage>
        get() = menuPages

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        collection.addView(paidPages[position])
        return paidPages[position]
    }

    /**
     * The key is the page view, so it can be cast to View and removed directly.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return menuPages.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitle.get(position)
    }

    fun addPage(paidPage: ChannelTVPage, pageTitle: String) {
        menuPages.add(paidPage)
        this.pageTitle.add(pageTitle)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}

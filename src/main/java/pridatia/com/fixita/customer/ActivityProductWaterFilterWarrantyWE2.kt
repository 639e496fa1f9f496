package pridatia.com.fixita.customer

import android.view.View

import pridatia.com.fixita.adapter.ItemProductWaterFilterWarrantyWE2
import pridatia.com.fixita.models.receive.M_ProductPartWarranty

/**
 * The filter-part warranty of a WE2 water filter, with the WE2 rows.
 */
class ActivityProductWaterFilterWarrantyWE2 : ActivityProductWaterFilterWarranty() {

    override fun createPartView(part: M_ProductPartWarranty, index: Int): View {
        val item = ItemProductWaterFilterWarrantyWE2(this)
        item.setContent(part, index)
        return item
    }
}

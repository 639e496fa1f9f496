/*
 * Renders one list row by inflating a layout into this LinearLayout. setContent then shows the
 * row's index as its name and hooks up the row's button to this view's click handler.
 */
package pridatia.com.fixita.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import pridatia.com.fixita.customer.R

class ItemProduceWarranty(context: Context) : LinearLayout(context), View.OnClickListener {

    private var index:Int = 0;
    init {
        init()
    }
    private fun init() {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_product_water_filter_warranty, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Call after construction, because the views it looks up exist only once init has inflated the
     * layout; for example, setContent(3) shows "3".
     */
    fun setContent(index: Int){
        this.index = index;
        val tvName = findViewById<TextView>(R.id.tvName);
        tvName.text = index.toString()
        findViewById<Button>(R.id.btChangeFillter).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.btChangeFillter)){

        }
    }


}

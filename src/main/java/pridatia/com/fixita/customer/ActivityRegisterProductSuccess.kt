package pridatia.com.fixita.customer

import android.os.Bundle
import android.widget.Button

import com.pridatia.helper.Constant

/**
 * Shown once a product is registered; leaving it tells the product screens to reload.
 */
class ActivityRegisterProductSuccess : FixitCustomerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_product_success)
        setUpToolbar(getString(R.string.txt_register_product))
        // However the screen is left, the product lists behind it reload.
        setResult(Constant.RESULT_REFRESH_PRODUCT)
        findViewById<Button>(R.id.btOk).setOnClickListener { previousActivity() }
    }
}

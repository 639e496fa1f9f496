/*
 * Shows the product-registration terms as a static layout with a titled toolbar.
 */
package pridatia.com.fixita.customer

import android.os.Bundle

/**
 * The terms of product registration.
 */
class ActivityRegisterProductRule : FixitCustomerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_product_rule)
        setUpToolbar("เงื่อนไขการลงทะเบียนสินค้า")
    }
}

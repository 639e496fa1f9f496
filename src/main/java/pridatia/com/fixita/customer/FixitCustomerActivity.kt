package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle

import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pridatia.helper.DialogCreate
import com.pridatia.helper.GlobalVar

/**
 * Base of every screen. Going forward starts the next screen for a result, going back finishes
 * this one with the pull-in transition.
 */
open class FixitCustomerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // GlobalVar.custId reads the stored customer through this instance.
        GlobalVar.getInstance(applicationContext)
    }

    /**
     * For screens whose Toolbar is R.id.toolbar with a toolbar_title: the title, and a back arrow
     * that goes to the previous screen.
     */
    protected fun setUpToolbar(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = title
    }

    fun nextActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    fun nextActivityAndFinish(intent: Intent, requestCode: Int) {
        nextActivity(intent, requestCode)
        finish()
    }

    fun previousActivity() {
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    fun previousActivity(resultCode: Int) {
        setResult(resultCode)
        previousActivity()
    }

    fun previousActivityAndFinish(intent: Intent, resultCode: Int) {
        setResult(resultCode, intent)
        previousActivity()
    }

    fun doShowError(message: String) {
        DialogCreate.Alert(this, message)
    }

    fun isEmptyString(s: String): Boolean {
        return s.trim().isEmpty()
    }
}

/*
 * Shows a promotion page in a WebView and passes the current customer id into the page's
 * JavaScript after each page load. The URL and a banner flag come from the starting intent. The
 * flag chooses which JavaScript function receives the id. Page alerts are confirmed at once, so no
 * alert dialog is shown.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.pridatia.helper.GlobalVar

class ActivityPromotionWebview : FixitCustomerActivity(), View.OnClickListener {
    private val TAG = "ActivityPromotionWebview"
    private var promotionLink = ""
    /**
     * Read once in onCreate and checked by MyWebViewClient every time a page finishes loading.
     */
    private var isBanner = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_webview)
        // The extra is required; the non-null assertion throws if the intent lacks it.
        promotionLink = intent.getStringExtra("mShowPromotionScreen")!!
        isBanner = intent.getBooleanExtra("isBanner",false)

        initToolbar()
        findViewById<WebView>(R.id.webView).loadUrl(promotionLink)

        // enable JavaScript
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        // With a custom WebViewClient that does not override link handling, links the user follows
        // load inside this WebView, and each new page gets the id again.
        findViewById<WebView>(R.id.webView).setWebViewClient(MyWebViewClient())
        findViewById<WebView>(R.id.webView).setWebChromeClient(MyWebChromeClient())

    }

    private fun initToolbar() {
        var mToolbar = findViewById<Toolbar>(R.id.layoutTop)
        val toolbarTitle = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        val btHome = mToolbar.findViewById<Button>(R.id.btHome)
        setSupportActionBar(mToolbar)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = "รับสิทธิ์โปรโมชั่น"
        // The home button is the only way out shown in the toolbar, and it finishes this activity.
        btHome.visibility = View.VISIBLE
        btHome.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    override fun onClick(view: View?) {}
    private inner class MyWebViewClient internal constructor() : WebViewClient() {
        /**
         * Runs after each page load, including redirects and later navigations, so the id may be
         * sent more than once.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if(isBanner){
                // The id is inserted as a single-quoted JavaScript string argument.
                view.loadUrl("javascript:setConsumerIdForCheck('" + GlobalVar.custId + "')")
            }else{
                view.loadUrl("javascript:setConsumerId('" + GlobalVar.custId + "')")
            }
        }
    }

    private inner class MyWebChromeClient internal constructor() : WebChromeClient() {
        /**
         * Confirming and returning true dismisses every JavaScript alert without a native dialog,
         * so the page script continues at once.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.confirm()
            return true
        }
    }
}

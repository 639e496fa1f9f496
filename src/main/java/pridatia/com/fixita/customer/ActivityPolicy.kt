/*
 * Displays a policy web page in a JavaScript-enabled WebView. The hardware back key steps back
 * through the page history before it leaves the screen. onKey catches the back key release while
 * history exists and posts message 1 to the handler. The handler then calls webViewGoBack. In all
 * other cases onKey returns false so normal back handling proceeds.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

class ActivityPolicy : FixitCustomerActivity(), View.OnKeyListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_other)
        initToolbar()
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).setOnKeyListener(this)
        findViewById<WebView>(R.id.webView).loadUrl("https://help.example/policy/index.html")
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.policy)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity. Only
     * messages with what equal to 1 have an effect.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1)
                webViewGoBack()
        }
    }

    private fun webViewGoBack() {
        // canGoBack is checked again because history can change between posting the message and
        // handling it.
        if (findViewById<WebView>(R.id.webView).canGoBack())
            findViewById<WebView>(R.id.webView).goBack()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is consumed, so each press triggers one step back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && findViewById<WebView>(R.id.webView).canGoBack()) {
            handler.sendEmptyMessage(1)
            return true
        }
        return false
    }

}

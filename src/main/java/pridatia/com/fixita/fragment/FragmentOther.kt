/*
 * Shows a help page in a JavaScript-enabled WebView and makes the back key step back through that
 * page's history. onKey catches the back-key release; when there is history, it sends message 1 to
 * a Handler, which calls goBack. When there is no history, onKey returns false so the host handles
 * back as usual.
 */
package pridatia.com.fixita.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import pridatia.com.fixita.customer.R

class FragmentOther : Fragment(), View.OnKeyListener {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_other, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(rootView: View) {
        webView = rootView.findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.setOnKeyListener(this)
        webView.loadUrl("http://help.example/index.html")
    }


    /**
     * A Handler built without a looper binds to the thread that creates the fragment; only message
     * 1 is acted on.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        // History is checked again because it may change between sending the message and handling
        // it.
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is handled, so one press navigates once instead of on both down and up;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                handler.sendEmptyMessage(1)
                return true
            }
        }
        return false
    }
}

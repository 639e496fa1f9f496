/*
 * Inflates a layout whose WebView loads a product web page with JavaScript and automatic image
 * loading enabled.
 */
package pridatia.com.fixita.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import pridatia.com.fixita.customer.R

class FragmentProduct : Fragment(), View.OnClickListener {
    override fun onClick(view: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_product, container, false)

        // The WebView is not kept in a field; webViewGoBack looks it up again by the same id.
        val webView: WebView = view.findViewById(R.id.webView1);
        webView.loadUrl("http://products.example/");
        webView.settings.javaScriptEnabled = true;
        webView.settings.loadsImagesAutomatically = true
        return view
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        // requireView throws IllegalStateException when the fragment has no view, for example
        // after onDestroyView.
        if (requireView().findViewById<WebView>(R.id.webView1).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webView1).goBack()
        }
    }
}

/*
 * Loads the URL from the webUrl extra in a WebView with JavaScript enabled, and hands every link
 * the page follows to a new instance of this activity instead of navigating in place.
 */
package com.selvodor.carpin

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

import com.selvodor.carpin.databinding.ActivityWebViewBinding

class WebViewActivity : AppCompatActivity() {

    lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes the text "null" through toString.
        val webUrl = intent.getStringExtra("webUrl").toString()

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        binding.webView.loadUrl(webUrl)

        binding.webView.webViewClient = object : WebViewClient(){
            // Every followed link opens in a new WebViewActivity
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                val intent = Intent(baseContext, WebViewActivity::class.java)
                intent.putExtra("webUrl", url)
                startActivity(intent)
                // Returning true stops this WebView from loading the URL itself, so each followed
                // link stacks one more activity.
                return true
            }
        }

    }
}

/*
 * Loads the intent's data Uri into the WebView, which stays blank when there is no data.
 */
package com.meldetro.libview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity

/** Shows the page named by the intent's data Uri. */
class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        findViewById<WebView>(R.id.privacy_web)?.apply {
            // A plain WebViewClient keeps links inside this WebView.
            webViewClient = WebViewClient()
            intent.data?.let { loadUrl(it.toString()) }
        }
    }
}

/*
 * Runs an OAuth 2 authorization-code login in a WebView laid over the app's UI, with helpers that
 * generate the random state and verifier strings. webViewAuth2 stores the callback prefix, the
 * expected state and the listener in companion fields, then loads the authorization URL. The
 * shared WebViewClient watches each navigation for the callback prefix, checks the returned state
 * and reports either the code or a cancel. finish removes and destroys the WebView and clears that
 * shared state, so only one session exists at a time. The back key steps through WebView history
 * before cancelling.
 */
package com.dalrovel.sdk.ibridge

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalrovel.sdk.XlAccountAPI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class TwitterAPIUtil {

    companion object {

        val TAG: String = "TwitterAPIUtil"

        /**
         * Listener for the current session; finish sets it to null, so later events from a closed
         * session are dropped.
         */
        private var m_IEventCallback: EventCallback? = null
        private var m_WebView : WebView? = null
        /**
         * Assigned only at the end of webViewAuth2, so finish must not run before webViewAuth2 has
         * completed once.
         */
        private lateinit var m_RootView: ViewGroup

        var m_kUrlCallBack = ""
        var m_kPKCEState = ""
        // PKCE State generator
        fun getPKCEState() : String{
            val charPool : List<Char> = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            val secureRandom = SecureRandom().asKotlinRandom()
            // Ten characters from a 62-symbol pool, drawn with SecureRandom.
            return (1..10)
                .map { charPool.random(secureRandom) }
                .joinToString("")
        }


        // PKCE Challenge
        fun getPKCEChallenge() : String{
            val charPool : List<Char> = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            val secureRandom = SecureRandom().asKotlinRandom()
            // The length is picked between 43 and 45 inclusive, and each character comes from the
            // same alphanumeric pool.
            val num = (43..45).random()
            var CodeVerifier = (1..num)
                .map { charPool.random(secureRandom) }
                .joinToString("")
            // Every character is a letter or digit, so URL encoding leaves the string unchanged.
            CodeVerifier = URLEncoder.encode(CodeVerifier, StandardCharsets.UTF_8.toString())
            return CodeVerifier
        }

        fun finish(){
            // The view is detached before it is destroyed, and each field is then reset so that
            // the webViewAuth2 guard accepts a new session.
            m_RootView.removeView(m_WebView)
            m_WebView?.destroy()
            m_WebView = null
            m_IEventCallback = null
            m_kUrlCallBack = ""
            m_kPKCEState = ""
        }

        fun onBackPressed(){
            Log.i(TAG, "onBackPressed")
            // If the page has history, Back moves to the previous page; otherwise the login is
            // cancelled and torn down.
            if (m_WebView?.canGoBack() == true) {
                m_WebView?.goBack()
            } else {
                m_IEventCallback?.onAuthCancel("Auth user cancel!")
                finish()
            }
        }

        private val webViewClient: WebViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.i(TAG, "shouldOverrideUrlLoading: " + request!!.getUrl())

                val kUrl = request.getUrl().toString()
                // Only URLs that start with the callback prefix are consumed. Any other navigation
                // (the login site's own pages) loads in the WebView and leaves the session open.
                if(kUrl.startsWith(m_kUrlCallBack)){
                    // The whole URL is decoded before the "code=" check and parsing, so an encoded
                    // query string still matches.
                    val kNewUrl = URLDecoder.decode(request.getUrl().toString(), "UTF-8")
                    if(kNewUrl.contains("code=")){
                        val uri = Uri.parse(kNewUrl)

                        val authCode =  uri.getQueryParameter("code").toString()
                        // A missing parameter gives null, and toString turns it into the text
                        // "null", which then fails the state comparison.
                        val state =  uri.getQueryParameter("state").toString()

                        Log.i(TAG, "authcode: " + authCode + " state: " + state)

                        if(state == m_kPKCEState){
                            m_IEventCallback?.onAuth2Code(authCode)
                        }else{
                            Log.i(TAG, "States don't match, do not proceed")
                            m_IEventCallback?.onAuthCancel("Auth States don't match!")
                        }
                        // Both outcomes end the session, so the listener gets exactly one result
                        // per callback URL.
                        finish()
                    }else{
                        // A callback URL without "code=" (authorization denied or failed) is
                        // blocked from loading, reported as a cancel and ends the session.
                        m_IEventCallback?.onAuthCancel("Auth callback url error: " + m_kUrlCallBack)
                        finish()
                    }
                    // Returning true stops the WebView from loading the callback URL itself.
                    return true
                }else{
                    return false
                }
            }

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                Log.i(TAG, "onPageStarted url:"+url)
            }

            override fun onPageFinished(view: WebView?, url: String) {
                Log.i(TAG, "onPageFinished url:"+url)
            }
        }

        interface EventCallback{
            fun onAuth2Code(_kCode: String)
            fun onAuthCancel(_kMessage: String)
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun webViewAuth2(_ac: Activity,_url: String,_urlcallback: String, _state: String,_callback: EventCallback) {

            // A second call while a WebView is live is ignored instead of replacing the running
            // session.
            if(m_WebView != null){
                Log.i(TAG, "webViewAuth2 is running..")
                return
            }

            // These fields must be set before loadUrl, because webViewClient reads them on the
            // first navigation.
            m_kUrlCallBack = _urlcallback
            m_kPKCEState = _state
            m_IEventCallback = _callback

            val myWebView = WebView(_ac)
            m_WebView = myWebView

            myWebView.setOnKeyListener { _, keyCode, event ->
                Log.i(TAG, "keyCode: $keyCode")
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //监听到了返回键按下，这里处理返回键的逻辑，比如关闭webView等等
                    if(event.action == KeyEvent.ACTION_UP){
                        onBackPressed()
                    }
                    // Both key-down and key-up for Back are consumed, and only ACTION_UP triggers
                    // onBackPressed, so one press is handled once.
                    return@setOnKeyListener true
                }
                false
            }

            myWebView.settings.javaScriptEnabled = true
            myWebView.webViewClient = webViewClient
            myWebView.loadUrl(_url)

            Log.i(TAG, "webview loadUrl: "+_url)

            // The WebView is attached to XlAccountAPI.m_ParentView when that is non-null, and
            // otherwise to the activity's content view.
            m_RootView = XlAccountAPI.m_ParentView ?: (_ac.findViewById<View>(android.R.id.content) as ViewGroup)
            m_RootView.addView(myWebView)
        }

    }

}

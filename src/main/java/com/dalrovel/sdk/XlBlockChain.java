package com.dalrovel.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the SDK's wallet web page in the SDK web view, to connect a wallet (Info) or to send a
 * transfer (Transfer). The page is the string resource xlwallet_url, or the URL the server's init
 * answer gives ("gwb", through SetWalletUrl). It is told what to do by its query:
 * mode=walletconnect: projectid, scheme;
 * mode=walletransfer: projectid, ticker, to, amount, mitraid, scheme, data.
 * The answers come back without this class: from the page's JS bridge (xlgame.getWalletLoginData /
 * getWalletTransferData in XlWebViewImp) or from a deep link
 * "<scheme>://...?mode=walletconnect|walletransfer&data=..." (XlAccountAPI.ParsingDeepLink).
 */
public class XlBlockChain {
    final static String TAG = "XlBlockChain";
    final static String WALLET_MODE_CONNECT = "walletconnect";
    final static String WALLET_MODE_TRANSFER = "walletransfer";

    static XlBlockChain m_Inst;
    Activity m_MainAC;
    String m_kWalletUrl = "";

    /**
     * The first activity passed in is kept, and later arguments are ignored.
     */
    public static XlBlockChain getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlBlockChain(activity);
        return m_Inst;
    }

    public XlBlockChain(Activity activity) {
        m_MainAC = activity;
        m_kWalletUrl = XlUtil.GetStringResourceByName(m_MainAC, "xlwallet_url");
    }

    /**
     * An empty URL keeps the current one.
     */
    public void SetWalletUrl(String kUrl) {
        Log.i(TAG, "SetWalletUrl: " + kUrl);
        if (kUrl != null && !kUrl.isEmpty())
            m_kWalletUrl = kUrl;
    }

    public void Info(String _kProjectId, String _kAppRedirectScheme) {
        Uri.Builder builder = walletUrl(WALLET_MODE_CONNECT, _kProjectId, _kAppRedirectScheme);
        if (builder != null)
            open(builder);
    }

    public void Transfer(String _kProjectId, String _kTickerSymbol, String _kToAddress, String _kAmount, String _kMitraId, String _kAppRedirectScheme, String _kData) {
        Uri.Builder builder = walletUrl(WALLET_MODE_TRANSFER, _kProjectId, _kAppRedirectScheme);
        if (builder == null)
            return;
        builder.appendQueryParameter("ticker", _kTickerSymbol);
        builder.appendQueryParameter("to", _kToAddress);
        builder.appendQueryParameter("amount", _kAmount);
        builder.appendQueryParameter("mitraid", _kMitraId);
        builder.appendQueryParameter("data", _kData);
        open(builder);
    }

    /**
     * Returns null (nothing opens) when no wallet URL is known. An empty scheme becomes the app's
     * package name, the scheme its deep links use.
     */
    Uri.Builder walletUrl(String kMode, String kProjectId, String kAppRedirectScheme) {
        if (m_kWalletUrl == null || m_kWalletUrl.isEmpty()) {
            Log.e(TAG, "no wallet url");
            return null;
        }
        if (kAppRedirectScheme == null || kAppRedirectScheme.isEmpty())
            kAppRedirectScheme = m_MainAC.getPackageName();

        Uri.Builder builder = Uri.parse(m_kWalletUrl).buildUpon();
        builder.appendQueryParameter("mode", kMode);
        builder.appendQueryParameter("projectid", kProjectId);
        builder.appendQueryParameter("scheme", kAppRedirectScheme);
        return builder;
    }

    /**
     * The SDK web view, whose JS bridge answers for the page and which hands wc: links to the
     * wallet apps.
     */
    void open(Uri.Builder builder) {
        String kUrl = builder.build().toString();
        Log.i(TAG, "open: " + kUrl);
        XlAccountAPI.OpenWebView(kUrl);
    }
}

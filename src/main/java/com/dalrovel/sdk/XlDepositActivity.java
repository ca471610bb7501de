package com.dalrovel.sdk;

/**
 * Deposit (store) page opened by XlAccountAPI.OpenDeposite, always as an Activity: an XlWebViewActivity
 * whose intent carries no "ui_type", so the page has the default UI type, showing the extra "weburl".
 */
public class XlDepositActivity extends XlWebViewActivity
{
}

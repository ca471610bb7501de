package com.dalrovel.sdk;

import android.os.Bundle;
import android.view.View;

/**
 * Deposit (store) page opened by XlAccountAPI.OpenDeposit, always as an Activity: an XlWebViewImp
 * with the default UI type, showing the extra "weburl". The rest is XlWebViewActivity's.
 */
public class XlDepositActivity extends XlWebViewActivity
{
	@Override
	View createView(Bundle savedInstanceState)
	{
		return m_XlWebViewImp.onCreate(this, savedInstanceState);
	}
}

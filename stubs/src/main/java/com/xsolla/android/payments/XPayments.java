// Stand-in for Xsolla's XPayments (com.xsolla.android.payments): the pay station is not available. Its
// Intent opens nothing, and every result read from an Intent is CANCELLED, with no invoice.
package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;

public class XPayments {
	private XPayments() {}

	public static IntentBuilder createIntentBuilder(Context context) {
		return new IntentBuilder();
	}

	public static class IntentBuilder {
		IntentBuilder() {}

		public IntentBuilder accessToken(AccessToken accessToken) {
			return this;
		}

		public IntentBuilder isSandbox(boolean isSandbox) {
			return this;
		}

		public IntentBuilder useWebview(boolean useWebview) {
			return this;
		}

		public Intent build() {
			return new Intent();
		}
	}

	public enum Status {
		COMPLETED,
		CANCELLED,
		UNKNOWN,
	}

	public static class Result {
		private final Status m_Status;
		private final String m_InvoiceId;

		Result(Status status, String invoiceId) {
			m_Status = status;
			m_InvoiceId = invoiceId;
		}

		public static Result fromResultIntent(Intent intent) {
			return new Result(Status.CANCELLED, null);
		}

		public Status getStatus() {
			return m_Status;
		}

		// The invoice id.
		public String component2() {
			return m_InvoiceId;
		}

		@Override
		public String toString() {
			return "Result(status=" + m_Status + ", invoiceId=" + m_InvoiceId + ")";
		}
	}
}

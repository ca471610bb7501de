// Stand-in for Google Play Billing's PurchaseHistoryRecord. The stand-in BillingClient has no purchase
// history, so nothing makes one.
package com.android.billingclient.api;

public abstract class PurchaseHistoryRecord {
}

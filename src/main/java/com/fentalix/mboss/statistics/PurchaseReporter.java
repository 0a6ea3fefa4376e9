/*
 * Every step receives a PurchaseInfo, except verification, which receives a VerifiedPurchaseInfo
 * carrying the price and currency code.
 */
package com.fentalix.mboss.statistics;

/**
 * Receives the steps of an in-app purchase.
 */
public interface PurchaseReporter
{
    void reportPurchaseRequested(PurchaseInfo purchaseInfo);
    void reportPurchaseCompleted(PurchaseInfo purchaseInfo);
    void reportPurchaseFailed(PurchaseInfo purchaseInfo);
    void reportPurchaseRestored(PurchaseInfo purchaseInfo);
    void reportPurchaseVerified(VerifiedPurchaseInfo verifiedPurchaseInfo);
}

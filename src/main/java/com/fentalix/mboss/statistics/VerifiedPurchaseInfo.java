/*
 * Holds the product name, price and currency code passed to PurchaseReporter when a purchase is
 * verified, in public mutable fields.
 */
package com.fentalix.mboss.statistics;

public class VerifiedPurchaseInfo
{
    public String productName;

    public double price;
    public String currencyCode;

    public VerifiedPurchaseInfo(String productName, double price, String currencyCode)
    {
        this.productName = productName;

        this.price = price;
        this.currencyCode = currencyCode;
    }
}

/*
 * Carries one purchase step to PurchaseReporter in public mutable fields: the character info from
 * before it, the resulting balance, the location and the product name.
 */
package com.fentalix.mboss.statistics;

public class PurchaseInfo
{
    public CharacterInfo initialCharacterInfo;
    public double resultCharacterBalance;

    public String location;
    public String productName;

    public PurchaseInfo(CharacterInfo initialCharacterInfo, double resultCharacterBalance, String location, String productName)
    {
        this.initialCharacterInfo = initialCharacterInfo;
        this.resultCharacterBalance = resultCharacterBalance;

        this.location = location;
        this.productName = productName;
    }
}

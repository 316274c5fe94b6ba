package com.cs.master.entity.pay;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): what a game asks to be paid.
 */
public class CSMasterCpPayInfo {
    private final String amount;
    private final String productName;
    private final String extraInfo;

    public CSMasterCpPayInfo(String amount, String productName, String extraInfo) {
        this.amount = amount;
        this.productName = productName;
        this.extraInfo = extraInfo;
    }

    public String getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}

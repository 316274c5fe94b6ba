package com.cs.master.entity.pay;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the host's order for a pay request.
 */
public class CSMasterGotPayInfo {
    private final String orderId;
    private final String ext;

    public CSMasterGotPayInfo(String orderId, String ext) {
        this.orderId = orderId;
        this.ext = ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExt() {
        return ext;
    }
}

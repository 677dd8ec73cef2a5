// Stand-in for Baidu's game SDK, which is not served by any registry: only what ThirdSdk calls.
package com.baidu.platformsdk;

/** One order handed to the SDK's pay. */
public class PayOrderInfo {
    private String cooperatorOrderSerial;
    private String productName;
    private long totalPriceCent;
    private int ratio;
    private String cpUid;
    private String extInfo;

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        return "order=" + cooperatorOrderSerial + " product=" + productName + " cents=" + totalPriceCent
                + " ratio=" + ratio + " cpUid=" + cpUid + " ext=" + extInfo;
    }
}

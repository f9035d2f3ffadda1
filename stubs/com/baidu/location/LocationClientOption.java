// Stand-in for the Baidu location SDK: a fix comes from the position the run sets (-Dstubs.location=lat,lng and -Dstubs.location.address=...); without it every fix fails as the SDK reports a failed fix.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** The interval of repeated fixes in ms; below 1000 there is a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }

    /** "all" asks for the address, as in the SDK's older versions. */
    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }
}

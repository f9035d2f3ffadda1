// Stand-in for the Baidu location SDK: a fix comes from the position the run sets (-Dstubs.location=lat,lng and -Dstubs.location.address=...); without it every fix fails as the SDK reports a failed fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

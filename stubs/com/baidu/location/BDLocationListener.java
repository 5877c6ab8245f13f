/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener, which no registry
 * serves: receives position fixes.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int state);
}

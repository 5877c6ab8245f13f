package com.torrizo.hilolive.utils;

/**
 * Network helpers.
 */
public class NetUtils {

    /**
     * Turns an IPv4 address held in an int into dotted text. The lowest byte is the first part
     * (the order Android's WifiInfo.getIpAddress uses), e.g. 0x0100007F gives "127.0.0.1".
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}

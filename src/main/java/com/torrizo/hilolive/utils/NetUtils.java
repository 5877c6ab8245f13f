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

    /**
     * The server setting: the system property hilolive.server (a host, e.g. 127.0.0.1) points the
     * app's fixed hosts at that machine, with hilolive.server.lbsPort (default 22030) and
     * hilolive.server.httpPort (default 18080). Without it every host and URL stays as given.
     */
    public static String serverHost(String host) {
        String server = System.getProperty("hilolive.server");
        return server == null || server.isEmpty() ? host : server;
    }

    /** The LBS port: hilolive.server.lbsPort when the server setting is on, else the one given. */
    public static int serverLbsPort(int port) {
        return serverHost(null) == null ? port : Integer.getInteger("hilolive.server.lbsPort", 22030);
    }

    /** An http(s) URL with its scheme, host and port replaced by http://server:httpPort when the setting is on. */
    public static String serverUrl(String url) {
        String server = serverHost(null);
        if (server == null || url == null || !url.matches("(?is)https?://.*")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        int query = url.indexOf('?', url.indexOf("//") + 2);
        int end = path < 0 ? query : query < 0 ? path : Math.min(path, query);
        return "http://" + server + ":" + Integer.getInteger("hilolive.server.httpPort", 18080)
                + (end < 0 ? "/" : url.substring(end));
    }
}

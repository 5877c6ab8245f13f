/*
 * Holds two URL strings, url and url_t, in a mutable bean with no constructor, so both start null
 * until they are set.
 */
package com.torrizo.hilolive.databean;

public class UploadHeaderResult {

    private String url;
    private String url_t;

    public String getUrl_t() {
        return url_t;
    }

    public void setUrl_t(String url_t) {
        this.url_t = url_t;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

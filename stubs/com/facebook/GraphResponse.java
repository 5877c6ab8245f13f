/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.GraphResponse: the answer to a Graph
 * request. Requests are not sent from here, so the answer carries the request and an error text.
 */
package com.facebook;

public class GraphResponse {

    private final GraphRequest request;
    private final String error;

    public GraphResponse(GraphRequest request, String error) {
        this.request = request;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public String getError() {
        return error;
    }
}

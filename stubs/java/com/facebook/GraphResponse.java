// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the raw answer or the error of a request.
package com.facebook;

public class GraphResponse {
    private final String rawResponse;
    private final String error;

    GraphResponse(String rawResponse, String error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (error != null ? "error: " + error : rawResponse) + "}";
    }
}

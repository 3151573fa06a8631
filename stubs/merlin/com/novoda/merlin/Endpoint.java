// Stand-in for com.novoda.merlin: the address that would be pinged to confirm internet access (kept; only loopback is reachable here, so it is not requested).
package com.novoda.merlin;

public final class Endpoint {
    private final String url;

    private Endpoint(String url) {
        this.url = url;
    }

    public static Endpoint from(String url) {
        return new Endpoint(url);
    }
}

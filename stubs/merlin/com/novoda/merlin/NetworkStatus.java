// Stand-in for com.novoda.merlin: whether a network is available.
package com.novoda.merlin;

public final class NetworkStatus {
    private final boolean available;

    private NetworkStatus(boolean available) {
        this.available = available;
    }

    static NetworkStatus newAvailableInstance() {
        return new NetworkStatus(true);
    }

    static NetworkStatus newUnavailableInstance() {
        return new NetworkStatus(false);
    }

    public boolean isAvailable() {
        return available;
    }
}

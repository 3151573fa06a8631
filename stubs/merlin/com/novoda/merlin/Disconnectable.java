// Stand-in for com.novoda.merlin: a listener told when the device loses its network.
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}

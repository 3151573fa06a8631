// Stand-in for com.novoda.merlin: a listener told when the device gains a network.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}

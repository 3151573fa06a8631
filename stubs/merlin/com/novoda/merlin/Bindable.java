// Stand-in for com.novoda.merlin: a listener told the network status when monitoring starts.
package com.novoda.merlin;

public interface Bindable {
    void onBind(NetworkStatus networkStatus);
}

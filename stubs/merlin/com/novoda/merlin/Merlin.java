// Stand-in for com.novoda.merlin: watches Android's ConnectivityManager and tells the registered listeners (on the main thread) when the network comes and goes, and the status at bind.
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Merlin {
    private final Context context;
    private final MerlinsBeard merlinsBeard;
    private final boolean connectableCallbacks;
    private final boolean disconnectableCallbacks;
    private final boolean bindableCallbacks;
    private final List<Connectable> connectables = new CopyOnWriteArrayList<>();
    private final List<Disconnectable> disconnectables = new CopyOnWriteArrayList<>();
    private final List<Bindable> bindables = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;

    Merlin(Context context, MerlinsBeard merlinsBeard, boolean connectable, boolean disconnectable, boolean bindable) {
        this.context = context;
        this.merlinsBeard = merlinsBeard;
        this.connectableCallbacks = connectable;
        this.disconnectableCallbacks = disconnectable;
        this.bindableCallbacks = bindable;
    }

    public void registerConnectable(Connectable connectable) {
        if (!connectableCallbacks) throw new IllegalStateException("Merlin was built without connectable callbacks");
        if (!connectables.contains(connectable)) connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        if (!disconnectableCallbacks) throw new IllegalStateException("Merlin was built without disconnectable callbacks");
        if (!disconnectables.contains(disconnectable)) disconnectables.add(disconnectable);
    }

    public void registerBindable(Bindable bindable) {
        if (!bindableCallbacks) throw new IllegalStateException("Merlin was built without bindable callbacks");
        if (!bindables.contains(bindable)) bindables.add(bindable);
    }

    public void clearConnectable(Connectable connectable) {
        connectables.remove(connectable);
    }

    public void clearDisconnectable(Disconnectable disconnectable) {
        disconnectables.remove(disconnectable);
    }

    /** Starts watching (once) and tells every bindable the current status. */
    public void bind() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback == null && manager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Connectable connectable : connectables) connectable.onConnect();
                        }
                    });
                }

                @Override
                public void onLost(Network network) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Disconnectable disconnectable : disconnectables) disconnectable.onDisconnect();
                        }
                    });
                }
            };
            manager.registerDefaultNetworkCallback(networkCallback);
        }
        final NetworkStatus status = merlinsBeard.isConnected()
                ? NetworkStatus.newAvailableInstance() : NetworkStatus.newUnavailableInstance();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Bindable bindable : bindables) bindable.onBind(status);
            }
        });
    }

    /** Stops watching and forgets every listener. */
    public void unbind() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null && manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = null;
        connectables.clear();
        disconnectables.clear();
        bindables.clear();
    }

    public static class Builder {
        private Endpoint endpoint;
        private ResponseCodeValidator validator;
        private boolean connectable;
        private boolean disconnectable;
        private boolean bindable;

        public Builder withEndpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder withResponseCodeValidator(ResponseCodeValidator validator) {
            this.validator = validator;
            return this;
        }

        public Builder withConnectableCallbacks() {
            connectable = true;
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            disconnectable = true;
            return this;
        }

        public Builder withBindableCallbacks() {
            bindable = true;
            return this;
        }

        public Merlin build(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            MerlinsBeard beard = new MerlinsBeard.Builder().withEndpoint(endpoint).withResponseCodeValidator(validator).build(app);
            return new Merlin(app, beard, connectable, disconnectable, bindable);
        }
    }
}

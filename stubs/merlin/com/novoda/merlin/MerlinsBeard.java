// Stand-in for com.novoda.merlin: asks Android's ConnectivityManager about the current network (internet access is the active network being connected; the endpoint is not pinged, as only loopback is reachable here).
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MerlinsBeard {
    private final ConnectivityManager connectivityManager;
    private final Endpoint endpoint;
    private final ResponseCodeValidator validator;

    MerlinsBeard(Context context, Endpoint endpoint, ResponseCodeValidator validator) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.endpoint = endpoint;
        this.validator = validator;
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo activeNetwork() {
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public boolean isConnectedToWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public boolean isConnectedToMobileNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Blocking in the original; here the answer of the connectivity service. */
    public boolean hasInternetAccess() {
        return isConnected();
    }

    public static class Builder {
        private Endpoint endpoint;
        private ResponseCodeValidator validator;

        public Builder withEndpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder withResponseCodeValidator(ResponseCodeValidator validator) {
            this.validator = validator;
            return this;
        }

        public MerlinsBeard build(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new MerlinsBeard(app, endpoint, validator);
        }
    }
}

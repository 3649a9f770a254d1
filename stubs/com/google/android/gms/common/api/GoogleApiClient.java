// Stand-in for Play services GoogleApiClient (needs Google Play services, absent here): a client that never connects anywhere.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/** No Play services to connect to, so there is no connection to fail: the listener is never called. */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

// Stand-in for Firebase Cloud Messaging (needs FCM and Play services): a delivered message's data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<String, String>();

        // The addressee is not needed for in-process delivery.
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(Collections.unmodifiableMap(new HashMap<String, String>(data)));
        }
    }
}

// Stand-in for Google Cloud Messaging (push service, not served at a usable version): registration
// is accepted locally with a made-up id; no traffic.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) {
        return "local-" + UUID.randomUUID();
    }
}

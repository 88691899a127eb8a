package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the ad service's advertising-id client, which is not rebuilt here: it hands out a
 * random UUID as the id.
 */
public class AdvertisingIdClient {
    /**
     * New random UUID per call, unlike Play services' stable id.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(UUID.randomUUID().toString());
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

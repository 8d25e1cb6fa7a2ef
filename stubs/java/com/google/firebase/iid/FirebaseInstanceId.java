package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, whose token comes from Google Play services, which can't be
 * had here: one push token per installation.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here, unlike Firebase, which returns null until a token exists.
        return token;
    }
}

/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.Profile (the real SDK can't sign in from
 * here). Nothing signs in to Facebook, so the current profile stays null unless set.
 */
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

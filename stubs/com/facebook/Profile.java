package com.facebook;

/** Stand-in for the Facebook SDK's user profile. */
public final class Profile {
    public final String id;
    public final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

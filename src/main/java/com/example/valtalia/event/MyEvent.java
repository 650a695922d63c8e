package com.example.valtalia.event;

import android.os.Bundle;

/**
 * An event of the FH library's bus (EventBus 2): its name, and a Bundle with what it carries.
 */
public class MyEvent {

    private final String name;
    /**
     * Null until set_bundle is called, so readers must allow for an event with no payload.
     */
    private Bundle bundle;

    public MyEvent(String name) {
        this.name = name;
    }

    public String get_string() {
        return name;
    }

    public Bundle get_bundle() {
        return bundle;
    }

    public void set_bundle(Bundle bundle) {
        this.bundle = bundle;
    }
}

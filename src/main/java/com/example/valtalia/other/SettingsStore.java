/*
 * Keeps a process-wide set of six strings: host, username, password, apiKey, serial and region.
 * update replaces all six under the store's lock, and snapshot copies them into a new
 * SettingsSnapshot under the same lock. A reader therefore gets the values from a single update,
 * never a mix of two.
 */
package com.example.valtalia.other;

public class SettingsStore {
    public static SettingsStore instance = new SettingsStore();
    SettingsSnapshot current = new SettingsSnapshot();

    public static SettingsStore getInstance() {
        return instance;
    }


    public void update(String host, String username, String password, String apiKey, String serial, String region) {
        synchronized (this) {
            current.host = host;
            current.username = username;
            current.password = password;
            current.apiKey = apiKey;
            current.serial = serial;
            current.region = region;
        }
    }

    public SettingsSnapshot snapshot() {
        SettingsSnapshot result = new SettingsSnapshot();
        synchronized (this) {
            result.host = current.host;
            result.username = current.username;
            result.password = current.password;
            result.apiKey = current.apiKey;
            result.serial = current.serial;
            result.region = current.region;
        }
        return result;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the store that created it.
     * Its public fields can be changed without the lock.
     */
    public class SettingsSnapshot {
        public String host;
        public String username;
        public String password;
        public String apiKey;
        public String serial;
        public String region;
    }
}

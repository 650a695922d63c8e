/*
 * Keeps a process-wide name, code and port triple. update replaces all three under the store's
 * lock, and snapshot copies them into a new object under the same lock, so a reader never gets a
 * mix of two updates.
 */
package com.example.valtalia.other;

public class ConfigStore {
    public static ConfigStore instance = new ConfigStore();
    ConfigSnapshot current = new ConfigSnapshot();

    public static ConfigStore getInstance() {
        return instance;
    }

    public void update(String name, short code, int port) {
        synchronized (this) {
            current.name = name;
            current.code = code;
            current.port = port;
        }
    }

    /**
     * Returns a new object on each call, so later updates do not change a snapshot already handed
     * out.
     */
    public ConfigSnapshot snapshot() {
        ConfigSnapshot result = new ConfigSnapshot();
        synchronized (this) {
            result.name = current.name;
            result.code = current.code;
            result.port = current.port;
        }
        return result;
    }

    public class ConfigSnapshot {
        public String name;
        public int port;
        public short code;
    }
}

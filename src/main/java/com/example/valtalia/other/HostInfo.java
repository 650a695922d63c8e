/*
 * Plain mutable holder that pairs a host string with a token string, with no validation in the
 * setters.
 */
package com.example.valtalia.other;

public class HostInfo {

    private String host;
    private String token;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Callback with a failure path that carries a message and a success path that carries a timeout in
 * seconds and an untyped response, which the implementer must cast.
 */
package com.example.valtalia.model;

public interface FileCallback {
    void onFailure(String message);
    void onSuccess(int timeoutSec, Object response);

}

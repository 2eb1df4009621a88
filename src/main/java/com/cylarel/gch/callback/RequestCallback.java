/*
 * Single no-argument hook; the caller decides when it fires.
 */
package com.cylarel.gch.callback;

public interface RequestCallback {
    public void callback();
}

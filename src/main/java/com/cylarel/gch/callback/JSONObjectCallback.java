/*
 * Callback that receives a server result as a raw JSON string.
 */
package com.cylarel.gch.callback;

public interface JSONObjectCallback {
    public void setServerResult(String jsonResult);
}

/*
 * Single callback that carries a person id, a region id and a labour id.
 */
package com.cylarel.gch.callback;

public interface AdapterCallback2 {

    public void request(String personId, String regionId, String labourId);
}

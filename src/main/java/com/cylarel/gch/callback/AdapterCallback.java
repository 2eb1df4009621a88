/*
 * Adapter callback: one overload passes an item with type and number, the other passes an item
 * with a position.
 */
package com.cylarel.gch.callback;

public interface AdapterCallback {

    public void request(Object entity, int type, int num);

    public void request(Object entity, int position);
}

/*
 * Callback that reports a number together with a type value.
 */
package com.cylarel.gch.callback;

public interface PlusAndMinusCallback {
    public void callBack(int num, int type);
}

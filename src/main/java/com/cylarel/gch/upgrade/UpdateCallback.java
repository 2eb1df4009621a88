/*
 * Callback interface with a single method, notexecUpdate, which takes no arguments and returns
 * nothing.
 */
package com.cylarel.gch.upgrade;

public interface UpdateCallback {
	public void notexecUpdate();
}

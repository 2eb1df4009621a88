/*
 * Callback pair reporting an operation's outcome as success or failure.
 */
package com.cylarel.gch.utils;

public interface TaskCallback {
	public void success(Object result);
	public void fail(Object result);
}

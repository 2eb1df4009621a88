/*
 * Background work unit: AsyncExecutor calls execute and reports the result or exception to a
 * TaskCallback.
 */
package com.cylarel.gch.utils;

public interface BackendTask {
    public Object execute(Object[] args) throws Exception;
}

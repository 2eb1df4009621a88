package com.cylarel.gch.utils;

/**
 * Store is abstract key-value likes store interface.
 */
public interface StoreAdapter {

	/**
	 * Each accessor has a String-keyed and an int-keyed form.
	 */
	public Object get(String key);

	public <T> T get(String key, T defValue);

	public Object get(int key);

	public <T> T get(int key, T defValue);

	public void set(String key, Object value);

	public void set(int key, Object value);
}

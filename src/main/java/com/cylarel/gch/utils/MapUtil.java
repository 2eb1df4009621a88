/*
 * Declares an empty public class with no fields or methods.
 */
package com.cylarel.gch.utils;

public class MapUtil {
}

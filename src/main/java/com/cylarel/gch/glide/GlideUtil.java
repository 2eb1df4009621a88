/*
 * Empty class with no members or behavior.
 */
package com.cylarel.gch.glide;

public class GlideUtil {

}

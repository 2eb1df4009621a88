package com.cylarel.gch.entity.information;

/**
 * @function Tab
 */
public enum TabByNum {
    /**
     * Renaming a constant changes the string its name() returns.
     */
    H, // Hot
    R  // Recommend
}
